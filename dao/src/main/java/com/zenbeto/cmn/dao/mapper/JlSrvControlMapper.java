/*
 * Has only BaseMapper's generated statements, aimed at table jl_srv_control.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlSrvControl;

public interface JlSrvControlMapper extends BaseMapper<JlSrvControl> {
}
