/*
 * Carries the service options chosen for one task number. These are bounties at three levels plus
 * addBonus, and many String flags. Several flags come paired with an info text: normalEvalFlag
 * with normalEvalInfo, keywordEvalFlag with keywordEvalInfo, photoEvalFlag with photoEvalInfo,
 * wordEvalFlag with wordEvalInfo. Beside them sit topic, answer, compareInfo, taoPassInfo and the
 * addEval type, photo and word. Every flag is text, so its codes compare with equals, not as
 * numbers.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_srv.
 */
@Data
public class JlMtaskSrv {
    private String id;
    private String sendType;
    private BigDecimal addBonus;
    private Integer version;
    private BigDecimal svipBounty;
    private BigDecimal vipBounty;
    private BigDecimal norBounty;
    private Date createDate;
    private String taskNo;
    private String chatFlag;
    private String normalEvalFlag;
    private String normalEvalInfo;
    private String keywordEvalFlag;
    private String keywordInfo;
    private String keywordEvalInfo;
    private String photoEvalFlag;
    private String photoEvalInfo;
    private String wordEvalFlag;
    private String wordEvalInfo;
    private String depthBrowseFlag;
    private String topic;
    private String answer;
    private String compareInfo;
    private String taoPassInfo;
    private String browseFlag;
    private String collFlag;
    private String attenFlag;
    private String cartFlag;
    private String createBy;
    private String platformServiceFlag;
    private String priorityFlag;
    private String shareType;
    private String orderFlag;
    private String quesFlag;
    private String msgFlag;
    private String likeFlag;
    private String receiveFlag;
    private String quesInfo;
    private String remark;
    private String addEvalType;
    private String addEvalPhoto;
    private String addEvalWord;
    private String creditFlag;
    private String msgInfo;
    private String validFlag;
}
