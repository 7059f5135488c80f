/*
 * Generic statements on jl_shop, plus a shop list by parameter map and queryPlatformList by
 * userId.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlShop;

import java.util.List;
import java.util.Map;

public interface JlShopMapper extends BaseMapper<JlShop> {

    List<JlShop> queryShopList(Map<String,Object> par);

    List<Map<String,Object>> queryPlatformList(String userId);
}
