/*
 * Generic statements on jl_rights_settings, plus findByRights, keyed by buyerId.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlRightsSettings;

public interface JlRightsSettingsMapper extends BaseMapper<JlRightsSettings> {

    JlRightsSettings findByRights(String buyerId);
}
