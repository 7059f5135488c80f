/*
 * Reads seller generalize summaries, their detail lists and a user's list row through the slave
 * mapper. List updates are written through the master mapper, so reads and writes are split across
 * the two injected mappers.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlGeneralizeListMapper;
import com.zenbeto.cmn.domain.JlGeneralizeList;
import com.zenbeto.cmn.vo.admin.SellerGeneralizeDetailVO;
import com.zenbeto.cmn.vo.admin.SellerGeneralizeVO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class GeneralizeListDao {

    @Resource
    private JlGeneralizeListMapper masterJlGeneralizeListMapper;
    @Resource
    private JlGeneralizeListMapper slaveJlGeneralizeListMapper;

    public List<SellerGeneralizeVO> getSellerGeneralizeList(String userId){
        return slaveJlGeneralizeListMapper.getSellerGeneralizeList(userId);
    }

    /**
     * The id here is the list row's id, unlike the userId taken by the summary query and
     * selectByUserId.
     */
    public List<SellerGeneralizeDetailVO> getSellerGeneralizeDetailList(String id){
        return slaveJlGeneralizeListMapper.getSellerGeneralizeDetailList(id);
    }

    public JlGeneralizeList selectByUserId(String userId){
        return  slaveJlGeneralizeListMapper.selectByUserId(userId);
    }

    /**
     * Returns the mapper's affected-row count; 0 means no row matched the record's id.
     */
    public int updateSelective(JlGeneralizeList generalizeList){
        return masterJlGeneralizeListMapper.updateByIdSelective(generalizeList);
    }
}
