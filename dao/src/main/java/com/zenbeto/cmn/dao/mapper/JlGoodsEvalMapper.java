/*
 * Has only BaseMapper's generated statements, aimed at table jl_goods_eval.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlGoodsEval;

public interface JlGoodsEvalMapper extends BaseMapper<JlGoodsEval> {
}
