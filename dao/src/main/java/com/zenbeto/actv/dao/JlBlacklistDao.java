/*
 * Saves a blacklist record through the master mapper, choosing insert or update by whether the
 * record already carries an id.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlBlacklistMapper;
import com.zenbeto.cmn.domain.JlBlacklist;
import com.zenbeto.phoenix.utils.UuidUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class JlBlacklistDao {

    @Resource
    private JlBlacklistMapper slaveJlBlacklistMapper;
    @Resource
    private JlBlacklistMapper masterJlBlacklistMapper;


    public int saveOrUpdate(JlBlacklist record) {
        // isEmpty treats both null and "" as missing, so either case inserts under a new UUID.
        // That UUID is written back into the record the caller passed.
        if (StringUtils.isEmpty(record.getId())) {
            record.setId(UuidUtil.uuid());
            return masterJlBlacklistMapper.insertSelective(record);
        }else{
            return masterJlBlacklistMapper.updateByIdSelective(record);
        }
    }
}
