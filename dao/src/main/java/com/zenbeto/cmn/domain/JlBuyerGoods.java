/*
 * @Data generates accessors, and every field name becomes a column, for example expressNumber to
 * express_number and spReason to sp_reason.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_buyer_goods.
 */
@Data
public class JlBuyerGoods {
    private String id;
    private String status;
    private Date auditDate;
    private Date expressDate;
    private String auditBy;
    private String spReason;
    private String video;
    private String fivePhotos;
    private String expressPhoto;
    private String expressCompany;
    private String expressNumber;
    /**
     * BigDecimal keeps this decimal value exact, where double would round it.
     */
    private BigDecimal expressFee;
    private String comment;
    private Date uploadDate;
    private String createBy;
    private Date createDate;
    private String updateBy;
    private Date updateDate;
    private Integer version;
}
