/*
 * Order operations reached through MtopGateway as JlMtaskOprService; each takes one Map. It
 * declares GiftTaskOprService's methods plus reject and exportOprList, with queryOprList and
 * queryOprDtl in place of queryTaskOprList and queryTaskOprDtl.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface JlMtaskOprService {

    MtopResult queryOprList(Map<String, Object> par);

    MtopResult queryOprDtl(Map<String, Object> par);

    MtopResult sendGoods(Map<String, Object> par);

    MtopResult returnMoney(Map<String, Object> par);

    MtopResult addBlacklist(Map<String, Object> par);

    MtopResult queryDetail(Map<String, Object> par);

    MtopResult reject(Map<String, Object> par);

    MtopResult cancelOpr(Map<String, Object> par);

    MtopResult exportOprList(Map<String, Object> par);

    MtopResult addRemark(Map<String, Object> par);
}
