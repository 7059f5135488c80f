/*
 * Generic statements on sys_user_assets, plus two map lookups by userId and selectByIdForUpdate,
 * which returns one row.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.SysUserAssets;

import java.util.Map;

public interface SysUserAssetsMapper extends BaseMapper<SysUserAssets> {

    Map<String,Object> userByBalance(String userId);

    Map<String,Object> findByVipEndDate(String userId);

    SysUserAssets selectByIdForUpdate(String id);
}
