/*
 * Reads charge configuration, either a single JlChargeConfig or a list, through the slave mapper
 * using a filter map the caller builds.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlChargeConfigMapper;
import com.zenbeto.cmn.domain.JlChargeConfig;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class JlChargeConfigDao {
    @Resource
    private JlChargeConfigMapper slaveJlChargeConfigMapper;

    @Resource
    private JlChargeConfigMapper masterJlChargeConfigMapper;

    /**
     * The filter map is passed on unchanged, so its keys must match what the mapper's query reads.
     */
    public JlChargeConfig queryChargeConfig(Map<String,Object> par) {
        return slaveJlChargeConfigMapper.queryChargeConfig(par);
    }
    public List<JlChargeConfig> queryChargeConfigList(Map<String,Object> par) {
        return slaveJlChargeConfigMapper.queryChargeConfigList(par);
    }
}
