/*
 * Generic statements on jl_mtask, plus many read queries. Most take a parameter map and return a
 * row, or a list of rows, as maps. Any method returning a single result makes MyBatis throw when
 * its query matches more than one row.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtask;

import java.util.List;
import java.util.Map;

public interface JlMtaskMapper extends BaseMapper<JlMtask> {

    List<Map<String,Object>> queryTaskList(Map<String,Object> par);

    JlMtask selectByTaskNo(String taskNo);

    Map<String,Object> queryTaskDtl(String id);

    Map<String,Object> queryTaskInfo(Map<String,Object> par);

    Map<String,Object> queryTaskNum(Map<String,Object> par);

    Map<String,Object> queryFirstTaskInfo(Map<String,Object> par);

    Map selBuyerMtaskStatus(String userId, String mainTaskType);

    List selBuyShowTaskList(Map<String,Object> map);

    Map<String,Object> buyShowTaskInfo(String id);

    List buyShowOrderList(Map<String,Object> map);

    Map<String,Object> querySecondTaskInfo(Map<String,Object> par);

    Map<String,Object> queryThridTaskInfo(Map<String,Object> par);

    Map<String,Object> queryFourthTaskInfo(Map<String,Object> par);

    Map<String,Object> queryTaskData(Map<String,Object> par);

    List<Map<String,Object>> queryTaskDataList(Map<String,Object> par);

    Map<String,Object> selSecBuyerTaskInfo(Map<String,Object> par);

    Map<String,Object> selThridBuyerTaskInfo(Map<String,Object> par);

    Map<String,Object> queryTaskInfoByTaskNo(String taskNo);
}
