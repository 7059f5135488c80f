/*
 * @Data generates accessors. goodsPrice and actualAmt are BigDecimal, while buyNum and idx are
 * Integer so they can be null and be skipped by the selective statements.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_attach.
 */
@Data
public class JlMtaskAttach {
    private String id;
    private String goodsName;
    private String goodsUrl;
    private String goodsPhoto;
    private String specFlag;
    private String specDesc;
    private BigDecimal goodsPrice;
    private BigDecimal actualAmt;
    private Integer buyNum;
    private String taskNo;
    private Date createDate;
    /**
     * The name has no capital, so the column is plain idx.
     */
    private Integer idx;
    private String category;
    private String subCategory;
    private String createBy;
    private Integer version;
    private String giftTitle;
    private String giftPhoto;
}
