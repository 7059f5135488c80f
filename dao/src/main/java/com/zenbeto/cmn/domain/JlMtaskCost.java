/*
 * Fee amounts are BigDecimal. Several sit beside a string Info field, as expressFee does beside
 * expressInfo. There are no date or version fields.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Row of table jl_mtask_cost.
 */
@Data
public class JlMtaskCost {
    private String id;
    /**
     * Each capital splits, so totalGoodsFeeInfo maps to total_goods_fee_info.
     */
    private String totalGoodsFeeInfo;
    private BigDecimal totalGoodsFee;
    private String addServiceInfo;
    private BigDecimal addServiceFee;
    private String serviceInfo;
    private BigDecimal serviceFee;
    private String expressInfo;
    private BigDecimal expressFee;
    private BigDecimal totalAmt;
    private BigDecimal goodsPrice;
    private Integer goodsNum;
    private String taskNo;
    private BigDecimal baseBrokerage;
    private BigDecimal firstReviewFee;
    private BigDecimal platformBrokerage;
}
