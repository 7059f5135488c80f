/*
 * Has only BaseMapper's generated statements, aimed at table jl_mtask_srv.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlMtaskSrv;

public interface JlMtaskSrvMapper extends BaseMapper<JlMtaskSrv> {
}
