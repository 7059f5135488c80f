/*
 * Has only BaseMapper's generated statements, aimed at table jl_mtask_cost.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskCost;

public interface JlMtaskCostMapper extends BaseMapper<JlMtaskCost> {
}
