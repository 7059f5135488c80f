/*
 * Has only BaseMapper's generated statements, aimed at table sys_user_attr.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUserAttr;

public interface SysUserAttrMapper extends BaseMapper<SysUserAttr> {
}
