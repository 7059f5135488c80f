/*
 * Generic statements on sys_city, plus queryCity with two positional string arguments.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysCity;

public interface SysCityMapper extends BaseMapper<SysCity> {

    SysCity queryCity(String provinceId, String cityId);
}
