/*
 * Generic statements on sys_user_card, plus sellerByBank, whose three strings are bound by
 * position.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUserCard;

public interface SysUserCardMapper extends BaseMapper<SysUserCard> {

    SysUserCard sellerByBank(String userId, String bindType, String status);
}
