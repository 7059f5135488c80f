/*
 * Carries one question set on a task: question and answer, type and status, and brokerage at the
 * svip, vip and normal levels with a total. It also holds the counts orderNum, leftNum and
 * finishNum, two search keywords, a start and end time, showFlag with index idx, and content and
 * photo texts.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_question.
 */
@Data
public class JlMtaskQuestion {
    private String id;
    private String answer;
    private String question;
    private String type;
    private String taskNo;
    private String createBy;
    private Date createDate;
    private Integer version;
    private String status;
    private BigDecimal svipBrokerage;
    private BigDecimal vipBrokerage;
    private BigDecimal normalBrokerage;
    private BigDecimal totalBrokerage;
    private String orderNo;
    private Integer orderNum;
    private Integer leftNum;
    private Integer finishNum;
    private String searchKeyword;
    private Date startTime;
    private Date endTime;
    private String showFlag;
    private Integer idx;
    private String content;
    private String photoInfo;
    private String enterDesc;
    private String codePhoto;
    private String searchKeyword2;
    private String updateBy;
    private Date updateDate;
}
