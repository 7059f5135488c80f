/*
 * Publishes buy-show tasks page by page, as newBuyShowTask and newPaidBuyShowTask call them:
 * firstSave answers a JlMtask, and its id goes with userId into secondSave, thridSave and
 * fourthSave, in that order, then pay.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface AdBuyerTaskService {

    MtopResult firstSave(Map<String, Object> par);

    MtopResult secondSave(Map<String, Object> par);

    /**
     * Unlike its siblings, this takes Map<String, String>, so callers send every value as a JSON
     * string, numbers and the goodsPosition list included.
     */
    MtopResult thridSave(Map<String, String> param);

    MtopResult fourthSave(Map<String, Object> par);

    MtopResult pay(Map<String, Object> par);

    MtopResult initSecondPage(Map<String, Object> par);

    MtopResult initThridPage(Map<String, Object> par);

    MtopResult initFourthPage(Map<String, Object> par);

    MtopResult initAdminTitle(String userId, String mainTaskType);

    MtopResult buyShowTaskList(Map<String, Object> map);

    MtopResult buyShowTaskInfo(String userId, String id);

    MtopResult buyShowOrderList(Map<String, Object> map);

    MtopResult queryPayInfo(Map<String, Object> par);

    MtopResult saveBuyerTask(Map<String, Object> par);

    MtopResult getSecondTaskInfo(Map<String, Object> par);

    MtopResult getThridTaskInfo(Map<String, Object> par);

    MtopResult deleteTask(Map<String, Object> par);
}
