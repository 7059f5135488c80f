/*
 * Has only BaseMapper's generated statements, aimed at table jl_browse_shop.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlBrowseShop;

public interface JlBrowseShopMapper extends BaseMapper<JlBrowseShop> {
}
