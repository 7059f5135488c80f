/*
 * Reads and updates a user's bindings (SysUserBind), receive entries (SysUserReceive) and
 * SysUserTaobao rows, each call going to one mapper: queries through slave-named fields, changes
 * through master-named ones. The two updateByIdSelective overloads are chosen by argument type.
 * saveOrUpdate inserts a SysUserTaobao with a generated id when its id is null or "" and updates
 * it by id otherwise.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.SysUserBindMapper;
import com.zenbeto.cmn.dao.mapper.SysUserMapper;
import com.zenbeto.cmn.dao.mapper.SysUserReceiveMapper;
import com.zenbeto.cmn.dao.mapper.SysUserTaobaoMapper;
import com.zenbeto.cmn.domain.SysUserBind;
import com.zenbeto.cmn.domain.SysUserReceive;
import com.zenbeto.cmn.domain.SysUserTaobao;
import com.zenbeto.cmn.vo.uc.BuyerBindVo;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class SysUserBindDao {
	@Resource
	private SysUserMapper slaveSysUserMapper;
	@Resource
	private SysUserBindMapper slaveSysUserBindMapper;
	@Resource
	private SysUserBindMapper masterSysUserBindMapper;
	@Resource
	private SysUserMapper masterSysUserMapper;
	@Resource
	private SysUserReceiveMapper slaveSysUserReceiveMapper;
	@Resource
	private SysUserReceiveMapper masterSysUserReceiveMapper;
	@Resource
	private SysUserTaobaoMapper masterSysUserTaobaoMapper;
	@Resource
	private SysUserTaobaoMapper slaveSysUserTaobaoMapper;
	
	public SysUserBind querySysUserBindById(String id){
		return this.slaveSysUserBindMapper.selectById(id);
	}
	
	/**
	 * Returns BuyerBindVo objects, while the neighbouring binding queries return raw maps.
	 */
	public List<BuyerBindVo> queryBindList(Map<String,Object> par){
		return this.slaveSysUserBindMapper.queryBindList(par);
	}
	
	public List<Map<String,Object>> queryBindAccount(Map<String,Object> par){
		return this.slaveSysUserBindMapper.queryBindAccount(par);
	}
	
	public List<Map<String,Object>> queryBindVip(Map<String,Object> par){
		return this.slaveSysUserBindMapper.queryBindVip(par);
	}
	
	public SysUserReceive querySysUserReceiveById(String id){
		return this.slaveSysUserReceiveMapper.selectById(id);
	}
	
	public int updateByIdSelective(SysUserReceive sysUserReceive){
        return this.masterSysUserReceiveMapper.updateByIdSelective(sysUserReceive);
    }
	
	/**
	 * Overloads the SysUserReceive update by parameter type; both pass back the mapper's int
	 * result unchanged.
	 */
	public int updateByIdSelective(SysUserBind sysUserBind){
        return this.masterSysUserBindMapper.updateByIdSelective(sysUserBind);
    }
	
	/**
	 * The SysUserTaobao argument serves as the lookup object and one match comes back; which
	 * fields are compared is set in the mapper.
	 */
	public  SysUserTaobao selectSysUserTaobao(SysUserTaobao sysUserTaobao){
		return this.slaveSysUserTaobaoMapper.selectSysUserTaobao(sysUserTaobao);
	}
	
	/**
	 * Unlike the void saveOrUpdate methods elsewhere, this returns the mapper's int from whichever
	 * branch runs. A null or "" id gets a fresh UuidUtil.uuid() set on the object before the
	 * insert, so the caller sees that id afterwards.
	 */
	public int saveOrUpdate(SysUserTaobao sysUserTaobao){
		if (StringUtils.isEmpty(sysUserTaobao.getId())) {
			sysUserTaobao.setId(UuidUtil.uuid());
			return this.masterSysUserTaobaoMapper.insertSelective(sysUserTaobao);
		}else{
			return this.masterSysUserTaobaoMapper.updateByIdSelective(sysUserTaobao);
		}
	}
}
