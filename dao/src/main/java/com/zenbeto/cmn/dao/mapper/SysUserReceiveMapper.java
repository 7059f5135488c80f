/*
 * Has only BaseMapper's generated statements, aimed at table sys_user_receive.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUserReceive;

public interface SysUserReceiveMapper extends BaseMapper<SysUserReceive> {
}
