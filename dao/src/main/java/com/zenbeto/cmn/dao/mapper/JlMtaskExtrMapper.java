/*
 * Has only BaseMapper's generated statements, aimed at table jl_mtask_extr.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskExtr;

public interface JlMtaskExtrMapper extends BaseMapper<JlMtaskExtr> {
}
