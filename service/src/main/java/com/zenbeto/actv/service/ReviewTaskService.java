/*
 * Review task saving and auditing, reached through MtopGateway as ReviewTaskService.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface ReviewTaskService {

    MtopResult saveAddEval(Map<String, Object> parameters);

    MtopResult batchSaveAddEval(Map<String, Object> parameters);

    MtopResult zPTaskDetail(Map<String, Object> par);

    MtopResult initZpPage();

    MtopResult batchAudit(String orderIdOprs);

    /**
     * Reached through the gateway with a three-element array of JSON strings, because it matches
     * on argument count; initZpPage takes an empty array.
     */
    MtopResult audit(String id, String auditStatus, String remark);
}
