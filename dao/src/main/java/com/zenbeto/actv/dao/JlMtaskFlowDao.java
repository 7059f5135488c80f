/*
 * Saves, reads and deletes task flow records: list and id lookups run on the slave mapper and
 * every write on the master mapper.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlMtaskFlowMapper;
import com.zenbeto.cmn.domain.JlMtaskFlow;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class JlMtaskFlowDao {
    @Resource
    private JlMtaskFlowMapper slaveJlMtaskFlowMapper;
    @Resource
    private JlMtaskFlowMapper masterJlMtaskFlowMapper;
    
    public List<Map<String, Object>> queryTaskFlowList(Map<String, Object> par) {
        return slaveJlMtaskFlowMapper.queryTaskFlowList(par);
    }
    public JlMtaskFlow queryTaskFlowById(String id){
        return slaveJlMtaskFlowMapper.selectById(id);
    }

    /**
     * Assigns a UUID when the id is null or empty and returns the id either way, so callers get
     * the key of a newly inserted flow. Existing rows go through updateById.
     */
    public String saveOrUpdate(JlMtaskFlow record){

        if(StringUtils.isEmpty(record.getId())){
            record.setId(UuidUtil.uuid());
            masterJlMtaskFlowMapper.insertSelective(record);
        }else{
            masterJlMtaskFlowMapper.updateById(record);
        }
        return record.getId();
    }

    /**
     * Inserts without assigning an id, so record must already have one.
     */
    public int save(JlMtaskFlow record) {
        return masterJlMtaskFlowMapper.insertSelective(record);
    }

    public void deleteTaskById(String id) {
        masterJlMtaskFlowMapper.deleteById(id);
    }
}
