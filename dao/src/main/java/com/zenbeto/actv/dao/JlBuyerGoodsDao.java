/*
 * Looks up and updates buyer goods rows. Reads by id and by operation number go through the slave
 * mapper, and updates go through the master mapper.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlBuyerGoodsMapper;
import com.zenbeto.cmn.domain.JlBuyerGoods;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class JlBuyerGoodsDao {
    @Resource
    private JlBuyerGoodsMapper masterJlBuyerGoodsMapper;
    @Resource
    private JlBuyerGoodsMapper slaveJlBuyerGoodsMapper;
    
    public JlBuyerGoods selById(String id){
        return slaveJlBuyerGoodsMapper.selectById(id);
    }
    
    public int updateById(JlBuyerGoods jl){
        return masterJlBuyerGoodsMapper.updateByIdSelective(jl);
    }

    /**
     * Returns the row for the given oprNo as a column-name-to-value map rather than a domain
     * object.
     */
    public Map<String, Object> selBuyerExpreeDtl(String oprNo){
        return slaveJlBuyerGoodsMapper.selBuyerExpreeDtl(oprNo);
    }
}
