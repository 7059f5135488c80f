/*
 * Regular task publishing and management reached through MtopGateway as JlMtaskService; every
 * method takes one Map. newRegularTask shows the publishing order: firstSave answers a JlMtask,
 * and its id goes with userId into secondSave, thridSave and fourthSave. newPaidTask then calls
 * pay with the same two keys.
 */
package com.zenbeto.actv.service;

import com.zenbeto.mtop.client.domain.MtopResult;

import java.util.Map;

public interface JlMtaskService {

    MtopResult queryTaskList(Map<String, Object> par);

    MtopResult queryPlatformList(Map<String, Object> par);

    /**
     * Shares its name with GiftTaskService and AdBuyerTaskService; the service name passed to
     * call() selects the interface first.
     */
    MtopResult firstSave(Map<String, Object> par);

    MtopResult secondSave(Map<String, Object> par);

    MtopResult thridSave(Map<String, Object> par);

    MtopResult fourthSave(Map<String, Object> par);

    MtopResult queryPayInfo(Map<String, Object> par);

    MtopResult pay(Map<String, Object> par);

    MtopResult queryMainTaskType(Map<String, Object> par);

    MtopResult queryPlatform(Map<String, Object> par);

    MtopResult queryTaskType(Map<String, Object> par);

    MtopResult queryTaskTypeFlow(Map<String, Object> par);

    MtopResult queryShopList(Map<String, Object> par);

    MtopResult cancelTask(Map<String, Object> par);

    MtopResult queryTaskDtl(Map<String, Object> par);

    MtopResult initSecondPage(Map<String, Object> par);

    MtopResult initThridPage(Map<String, Object> par);

    MtopResult initFourthPage(Map<String, Object> par);

    MtopResult queryOrderList(Map<String, Object> par);

    MtopResult addBonus(Map<String, Object> par);

    MtopResult initAddBonusPage(Map<String, Object> par);

    MtopResult initTaskOrderOprPage(Map<String, Object> par);

    MtopResult queryTaskOrderOprList(Map<String, Object> par);

    MtopResult initTaskPage(Map<String, Object> par);

    MtopResult getFirstTaskInfo(Map<String, Object> par);

    MtopResult getSecondTaskInfo(Map<String, Object> par);

    MtopResult getThridTaskInfo(Map<String, Object> par);

    MtopResult getFourthTaskInfo(Map<String, Object> par);

    MtopResult queryTaskRep(Map<String, Object> par);

    MtopResult queryOrderRep(Map<String, Object> par);

    MtopResult saveTask(Map<String, Object> par);

    MtopResult deleteTask(Map<String, Object> par);

    MtopResult queryOrderType(Map<String, Object> par);

    /**
     * MtopGateway picks the first method with a matching name and parameter count; getMethods has
     * no fixed order, so two same-count overloads would make the chosen one unpredictable.
     */
    MtopResult cancelOrder(Map<String, Object> par);
}
