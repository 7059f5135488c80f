/*
 * Has only BaseMapper's generated statements, aimed at table sys_province.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysProvince;

public interface SysProvinceMapper extends BaseMapper<SysProvince> {
}
