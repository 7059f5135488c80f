/*
 * Has only BaseMapper's generated statements, aimed at table jl_mtask_buyer.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskBuyer;

public interface JlMtaskBuyerMapper extends BaseMapper<JlMtaskBuyer> {
}
