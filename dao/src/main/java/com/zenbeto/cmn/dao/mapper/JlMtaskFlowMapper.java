/*
 * Generic statements on jl_mtask_flow, plus queryTaskFlowList, which returns rows as maps.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskFlow;

import java.util.List;
import java.util.Map;

public interface JlMtaskFlowMapper extends BaseMapper<JlMtaskFlow> {

    List<Map<String,Object>> queryTaskFlowList(Map<String,Object> par);
}
