/*
 * BaseMapper statements on jl_buyer_goods, plus selBuyerExpreeDtl keyed by one oprNo string.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlBuyerGoods;

import java.util.Map;

public interface JlBuyerGoodsMapper extends BaseMapper<JlBuyerGoods> {

    Map<String,Object> selBuyerExpreeDtl(String oprNo);
}
