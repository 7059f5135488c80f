/*
 * Has only BaseMapper's generated statements, aimed at table sys_user.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUser;

public interface SysUserMapper extends BaseMapper<SysUser> {
}
