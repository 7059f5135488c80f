/*
 * Generic statements on jl_spread_config, plus queryConfig, which takes two unannotated strings.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlSpreadConfig;

public interface JlSpreadConfigMapper extends BaseMapper<JlSpreadConfig> {

    JlSpreadConfig queryConfig(String userType, String spreadType);
}
