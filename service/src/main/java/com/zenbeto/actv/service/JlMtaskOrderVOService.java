/*
 * Buyer-side task operations reached through MtopGateway. After taskAccept, the tests read the
 * buyer's jl_mtask_order_opr id by buyer_id. They pass that id as oprId, with userId, through
 * compGoodsSave, browseShopSave, payOrderSave and evalGoodsSave, in that order.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface JlMtaskOrderVOService {

    MtopResult queryBindList(Map<String, Object> par);

    MtopResult queryBindAccount(Map<String, Object> par);

    MtopResult queryUserVip(Map<String, Object> par);

    MtopResult queryCacheBindList(Map<String, Object> par);

    MtopResult queryTaskList(Map<String, Object> par);

    MtopResult queryExtrTaskList(Map<String, Object> par);

    MtopResult queryTaskListShow(Map<String, Object> par);

    MtopResult queryTaskDetail(Map<String, Object> par);

    MtopResult taskSumNum(Map<String, Object> par);

    /**
     * Takes userId, bindId and orderId, where orderId is a jl_mtask_order_detail id (newTask's id
     * + "-d"), not an order id.
     */
    MtopResult taskAccept(Map<String, Object> par);

    /**
     * Here orderId is the jl_mtask_order id itself; newPaidBuyShowTask makes one call per
     * applicant, each from a new buyer.
     */
    MtopResult taskAcceptShow(Map<String, Object> par);

    MtopResult designGoodsSave(Map<String, Object> par);

    MtopResult compGoodsSave(Map<String, Object> par);

    MtopResult browseShopSave(Map<String, Object> par);

    MtopResult payOrderSave(Map<String, Object> par);

    MtopResult payTailSave(Map<String, Object> par);

    MtopResult evalGoodsSave(Map<String, Object> par);

    MtopResult evalGoodsShowSave(Map<String, Object> par);

    MtopResult expressShowSave(Map<String, Object> par);

    MtopResult addEvalGoodsSave(Map<String, Object> par);

    MtopResult queryOrderOprDetail(Map<String, Object> par);

    MtopResult queryStatistics(Map<String, Object> par);

    MtopResult oprRevokeSave(Map<String, Object> par);

    MtopResult queryOrderOprList(Map<String, Object> par);

    MtopResult queryOrderOprListShow(Map<String, Object> par);
}
