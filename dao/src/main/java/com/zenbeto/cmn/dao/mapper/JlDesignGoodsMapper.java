/*
 * Has only BaseMapper's generated statements, aimed at table jl_design_goods.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlDesignGoods;

public interface JlDesignGoodsMapper extends BaseMapper<JlDesignGoods> {
}
