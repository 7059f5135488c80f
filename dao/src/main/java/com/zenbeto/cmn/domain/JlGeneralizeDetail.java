/*
 * @Data generates accessors. generUserId maps to gener_user_id and amountRewardAmt to
 * amount_reward_amt.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_generalize_detail.
 */
@Data
public class JlGeneralizeDetail {
    private String id;
    private String userId;
    private String userType;
    private String generUserId;
    /**
     * A name with no capital passes through unchanged, so qq stays qq.
     */
    private String qq;
    private String mobile;
    private Date userCreateDate;
    private BigDecimal amountRewardAmt;
    private String rewardType;
    private String content;
    private String remark;
    private Date createDate;
    private String createBy;
    private String busId;
}
