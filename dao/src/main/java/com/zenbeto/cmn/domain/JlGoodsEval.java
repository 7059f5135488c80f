/*
 * Fields map to snake_case columns, for example orgOprId to org_opr_id. Because version is an
 * Integer, insertSelective leaves it out when it is null, while updateById writes it as null.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_goods_eval.
 */
@Data
public class JlGoodsEval {
    private String id;
    private String orgOprId;
    private Date evalDate;
    private Date addEvalTime;
    private Date returnDate;
    private String expressPhoto;
    private String evalPhoto;
    private String addEvalPhoto;
    private String reviewFlag;
    private String orderType;
    private Date auditReviewTime;
    private String remark;
    private String content;
    private String keywordInfo;
    private String photoInfo;
    private String createBy;
    private Date createDate;
    private String updateBy;
    private Date updateDate;
    private Integer version;
}
