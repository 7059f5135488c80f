/*
 * Has only BaseMapper's generated statements, aimed at table sys_bg_user.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysBgUser;

public interface SysBgUserMapper extends BaseMapper<SysBgUser> {
}
