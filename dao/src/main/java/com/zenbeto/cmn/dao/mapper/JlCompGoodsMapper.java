/*
 * Has only BaseMapper's generated statements, aimed at table jl_comp_goods.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlCompGoods;

public interface JlCompGoodsMapper extends BaseMapper<JlCompGoods> {
}
