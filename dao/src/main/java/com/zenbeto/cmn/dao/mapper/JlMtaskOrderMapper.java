/*
 * Generic statements on jl_mtask_order, plus order queries that mostly take a parameter map, and a
 * lookup by orderNo.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskOrder;

import java.util.List;
import java.util.Map;

public interface JlMtaskOrderMapper extends BaseMapper<JlMtaskOrder> {

    int deleteByTaskNo(String taskNo);

    List<JlMtaskOrder> queryOrderByTaskNo(Map<String,Object> par);

    List<Map<String,Object>> queryTaskList(Map<String,Object> par);

    List<Map<String,Object>> queryExtrTaskList(Map<String,Object> par);

    List<Map<String,Object>> queryTaskShowList(Map<String,Object> par);

    List<Map<String,Object>> queryTaskDetail(Map<String,Object> par);

    List<Map<String,Object>> queryOrderNum(Map<String,Object> par);

    /**
     * Declared as primitive long, so a query giving no row or a null value makes MyBatis throw
     * instead of returning zero.
     */
    long queryLeftOrderByTaskNo(Map<String,Object> par);

    JlMtaskOrder queryOrderByOrderNo(String orderNo);

    List<JlMtaskOrder> selBuyerShow(String taskNo);

    List<Map<String,Object>> queryOrderDataList(Map<String,Object> par);

    /**
     * The int result is the count of rows the update touched.
     */
    int updateOrderBounty(Map<String,Object> params);

    List<Map<String,Object>> queryOrderList(Map<String,Object> param);
}
