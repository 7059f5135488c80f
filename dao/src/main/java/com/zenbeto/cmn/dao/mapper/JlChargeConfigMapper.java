/*
 * Adds two queries to jl_charge_config's generic statements, each taking a parameter map. One
 * returns a single row, the other a list.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlChargeConfig;

import java.util.List;
import java.util.Map;

public interface JlChargeConfigMapper extends BaseMapper<JlChargeConfig> {

    JlChargeConfig queryChargeConfig(Map<String,Object> par);

    List<JlChargeConfig> queryChargeConfigList(Map<String,Object> par);
}
