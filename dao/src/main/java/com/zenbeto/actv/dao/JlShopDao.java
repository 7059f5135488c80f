/*
 * Read-only access to shops: each method forwards to the slave-named JlShopMapper, and the
 * master-named one is injected but not called by any method here.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlShopMapper;
import com.zenbeto.cmn.domain.JlShop;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class JlShopDao{
	@Resource
	private JlShopMapper slaveJlShopMapper;
	@Resource
	private JlShopMapper masterJlShopMapper;
	
	public List<JlShop> queryShopList(Map<String,Object> par){
		return this.slaveJlShopMapper.queryShopList(par);
	}

	public JlShop queryShopById(String id){
		return this.slaveJlShopMapper.selectById(id);
	}

	/**
	 * Takes only a user id and returns maps, unlike queryShopList, which takes a parameter map and
	 * returns JlShop objects.
	 */
	public List<Map<String,Object>> queryPlatformList(String userId){
		return this.slaveJlShopMapper.queryPlatformList(userId);
	}

}
