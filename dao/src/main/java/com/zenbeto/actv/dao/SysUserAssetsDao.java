/*
 * Reads and updates a user's SysUserAssets row, sending lookups to the slave-named mapper and the
 * one update to the master-named mapper.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.SysUserAssetsMapper;
import com.zenbeto.cmn.domain.SysUserAssets;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class SysUserAssetsDao{
	@Resource
	private SysUserAssetsMapper slaveSysUserAssetsMapper;
	@Resource
	private SysUserAssetsMapper masterSysUserAssetsMapper;
	
	/**
	 * Passes the user id to selectById, so the assets row is looked up with the user id as its
	 * key.
	 */
	public SysUserAssets selectById(String userId){
		return this.slaveSysUserAssetsMapper.selectById(userId);
	}
	
	/**
	 * Returns the mapper's int result unchanged; callers decide what a given value means.
	 */
	public int updateByIdSelective(SysUserAssets sysUserAssets){
        return this.masterSysUserAssetsMapper.updateByIdSelective(sysUserAssets);
    }
	
	public Map<String, Object> userByBalance(String userId){
		return this.slaveSysUserAssetsMapper.userByBalance(userId);
	}

	public Map<String, Object> findByVipEndDate(String userId) {
		return this.slaveSysUserAssetsMapper.findByVipEndDate(userId);
	}
}
