/*
 * Review task lists and details reached through MtopGateway; each method takes one Map, sent as a
 * one-object JSON array.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface ReviewTaskOprService {

    MtopResult reviewList(Map<String, Object> parameters);

    MtopResult reviewZPList(Map<String, Object> par);

    MtopResult queryZpOprDtl(Map<String, Object> par);

    MtopResult queryZpDetail(Map<String, Object> par);
}
