/*
 * Turns the reward fields a caller passes into one new JlGeneralizeDetail row and inserts it
 * through the master mapper. No read goes through the slave mapper here.
 */
package com.zenbeto.actv.dao;

import com.zenbeto.cmn.dao.mapper.JlGeneralizeDetailMapper;
import com.zenbeto.cmn.domain.JlGeneralizeDetail;
import com.zenbeto.phoenix.utils.UuidUtil;

import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class GeneralizeDetailDao {

    @Resource
    private JlGeneralizeDetailMapper masterJlGeneralizeDetailMapper;
    @Resource
    private JlGeneralizeDetailMapper slaveJlGeneralizeDetailMapper;

    /**
     * Several parameters land under different names. rewardUserId becomes userId, userRegisterDate
     * becomes userCreateDate and description becomes content. generalizeListId becomes busId,
     * linking the detail to its list row. The create date comes from the caller, not the clock.
     */
    public void addGeneralizeDetail(String rewardUserId, String rewardUserType, String generUserId, String qq, String mobile,
                                    Date userRegisterDate, BigDecimal rewardAmount, String description, String createBy, String remark,
                                    Date createDate, String rewardType, String generalizeListId){
        JlGeneralizeDetail detail = new JlGeneralizeDetail();
        // Each call draws a fresh UUID, so calling twice with the same arguments writes two rows.
        detail.setId(UuidUtil.uuid());
        detail.setUserId(rewardUserId);
        detail.setUserType(rewardUserType);
        detail.setGenerUserId(generUserId);
        detail.setQq(qq);
        detail.setMobile(mobile);
        detail.setUserCreateDate(userRegisterDate);
        detail.setAmountRewardAmt(rewardAmount);
        detail.setRewardType(rewardType);
        detail.setContent(description);
        detail.setRemark(remark);
        detail.setCreateDate(createDate);
        detail.setCreateBy(createBy);
        detail.setBusId(generalizeListId);
        // The insert count is discarded, so a zero-row result is not visible to callers.
        masterJlGeneralizeDetailMapper.insertSelective(detail);
    }
}
