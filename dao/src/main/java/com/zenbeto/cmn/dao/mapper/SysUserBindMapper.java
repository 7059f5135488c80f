/*
 * Generic statements on sys_user_bind, plus three list queries on a parameter map. queryBindList
 * maps its rows to BuyerBindVo, and the other two return maps.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUserBind;
import com.zenbeto.cmn.vo.uc.BuyerBindVo;

import java.util.List;
import java.util.Map;

public interface SysUserBindMapper extends BaseMapper<SysUserBind> {

    List<BuyerBindVo> queryBindList(Map<String,Object> par);

    List<Map<String,Object>> queryBindAccount(Map<String,Object> par);

    List<Map<String,Object>> queryBindVip(Map<String,Object> par);
}
