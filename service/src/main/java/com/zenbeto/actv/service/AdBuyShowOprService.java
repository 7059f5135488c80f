/*
 * Seller-side buy-show order operations, reached through MtopGateway by the simple interface name;
 * each String parameter takes one bare JSON string in the argument array, and each Map a JSON
 * object.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface AdBuyShowOprService {

    MtopResult buyShowOrderTitle(String taskNo);

    MtopResult selBuyShowOprDtl(String id);

    MtopResult choiceBuyerPage(Map<String, Object> map);

    MtopResult choiceBuyerList(Map<String, Object> map);

    MtopResult auditPhotoPage(Map<String, Object> map);

    MtopResult auditPhotoList(Map<String, Object> map);

    MtopResult selBSPhotoOprList(Map<String, Object> map);

    MtopResult auditBuyerShow2(Map<String, Object> map);

    MtopResult auditBuyerShow1(Map<String, Object> map);

    MtopResult selBuyerShowDetail(Map<String, Object> par);

    MtopResult selBuyerExpreeDtl(String oprNo);

    /**
     * ids arrives as a single string element, so the gateway array here holds one string, not a
     * list.
     */
    MtopResult confirmGoods(String ids);
}
