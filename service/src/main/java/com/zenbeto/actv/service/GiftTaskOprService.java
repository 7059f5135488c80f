/*
 * Gift-task operations reached through MtopGateway by simple name; each method takes one Map, so
 * its gateway argument is a one-object JSON array such as pairs() builds.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface GiftTaskOprService {

    MtopResult queryTaskOprList(Map<String, Object> par);

    MtopResult queryTaskOprDtl(Map<String, Object> par);

    MtopResult sendGoods(Map<String, Object> par);

    MtopResult returnMoney(Map<String, Object> par);

    MtopResult addBlacklist(Map<String, Object> par);

    MtopResult queryDetail(Map<String, Object> par);

    MtopResult cancelOpr(Map<String, Object> par);

    MtopResult addRemark(Map<String, Object> par);
}
