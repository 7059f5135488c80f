/*
 * Generic statements on jl_mtask_order_detail, plus three single-row queries on a parameter map,
 * each returning a JlMtaskOrderDetail, and a delete by taskNo.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskOrderDetail;

import java.util.Map;

public interface JlMtaskOrderDetailMapper extends BaseMapper<JlMtaskOrderDetail> {

    JlMtaskOrderDetail queryOrderDetail(Map<String,Object> par);

    JlMtaskOrderDetail queryOrderDetailNum(Map<String,Object> par);

    JlMtaskOrderDetail queryOrderDetailLeft(Map<String,Object> par);

    int deleteByTaskNo(String taskNo);
}
