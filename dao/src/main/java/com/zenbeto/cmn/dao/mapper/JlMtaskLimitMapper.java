/*
 * Has only BaseMapper's generated statements, aimed at table jl_mtask_limit.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskLimit;

public interface JlMtaskLimitMapper extends BaseMapper<JlMtaskLimit> {
}
