/*
 * Carries one payment record: the Taobao order number, actual and tail amounts, pay, share,
 * question and tail photos, the question and answer with quesId and quesFlag, share type and
 * taoPass, plus stamps and version.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_pay_order.
 */
@Data
public class JlPayOrder {
    private String id;
    private String quesFlag;
    private String shareType;
    private Date createDate;
    private String quesPhoto;
    private String payPhoto;
    private String taoOrderNo;
    private BigDecimal actualAmt;
    private String sharePhoto;
    private String quesId;
    private String question;
    private String answer;
    private String createBy;
    private String updateBy;
    private Date updateDate;
    private Integer version;
    private String taoPass;
    private BigDecimal tailAmt;
    private String tailPhoto;
}
