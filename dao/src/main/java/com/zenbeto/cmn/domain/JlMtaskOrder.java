/*
 * @Data generates accessors for BigDecimal brokerage values, Integer counts such as leftNum and
 * finishNum that may be null, and the Date fields startTime and endTime.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_order.
 */
@Data
public class JlMtaskOrder {
    private String id;
    private String showFlag;
    private String updateBy;
    private Date updateDate;
    private Integer version;
    private String orderType;
    private String orderNo;
    private Integer orderNum;
    private Date startTime;
    private Date endTime;
    private String keywordInfo;
    private BigDecimal svipBrokerage;
    private BigDecimal vipBrokerage;
    private BigDecimal normalBrokerage;
    private BigDecimal totalBrokerage;
    private String taskNo;
    private Integer leftNum;
    private Integer finishNum;
    private String searchKeyword;
    private String createBy;
    private Date createDate;
    private Integer choiceNum;
    private Integer idx;
    private String content;
    private String photoInfo;
    private String enterDesc;
    private String codePhoto;
    /**
     * The trailing digit stays attached, so searchKeyword2 maps to search_keyword2.
     */
    private String searchKeyword2;
    private Integer acceptNum;
    /**
     * Converts as spelled, so rewardrAmt maps to rewardr_amt.
     */
    private BigDecimal rewardrAmt;
}
