/*
 * Carries one operation on a task's order, identified by oprNo together with taskNo and orderNo.
 * It holds buyer, seller, agent and shop ids, status and step, and its receive, send, confirm,
 * finish, cancel and choice dates. It also holds the brokerage amounts and the goods' name, price,
 * photo and link, with the amount paid.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_order_opr.
 */
@Data
public class JlMtaskOrderOpr {
    private String id;
    private Date receiveDate;
    private Date sendGoodsDate;
    private String status;
    private Date finishDate;
    private String taskNo;
    private String orderNo;
    private String oprNo;
    private Integer version;
    /**
     * The brokerage fields are BigDecimal, so sums over them keep exact decimal places.
     */
    private BigDecimal brokerage;
    private BigDecimal brokerageSvip;
    private BigDecimal totalBrokerage;
    private String buyerId;
    private String sellerId;
    private BigDecimal brokerageAdd;
    private String buyerNo;
    private String cancelBy;
    private Date cancelDate;
    private String sendRemark;
    private Date confirmGoodsDate;
    private String updateBy;
    private Date updateDate;
    private Date userChoiceDate;
    private String platform;
    private String buyerAccount;
    private String buyerAccountId;
    private String agentId;
    private String taskType;
    private String shopId;
    private BigDecimal goodsPrice;
    private String goodsName;
    private String goodsPhoto;
    private String goodsUrl;
    private BigDecimal payAmt;
    private String createBy;
    private Date createDate;
    private String step;
    private String spReason;
}
