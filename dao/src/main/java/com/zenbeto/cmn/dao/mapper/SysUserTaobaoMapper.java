/*
 * Generic statements on sys_user_taobao, plus a lookup that takes a SysUserTaobao as its
 * parameter.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUserTaobao;

public interface SysUserTaobaoMapper extends BaseMapper<SysUserTaobao> {

    SysUserTaobao selectSysUserTaobao(SysUserTaobao sysUserTaobao);
}
