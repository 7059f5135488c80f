package com.zenbeto.cmn.vo.actv;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * One row of the seller's order export, its fields in the order of the export's headers.
 */
@Data
public class ExportOprVO {
    /**
     * Adding or moving a field changes the column order that the type comment ties to the headers.
     */
    private String taskNo;
    private String oprNo;
    private String taskType;
    private String goodsName;
    private String platform;
    private String shopName;
    private String keyword;
    private BigDecimal goodsPrice;
    private BigDecimal brokerage;
    private BigDecimal payAmt;
    private String orderType;
    private String buyerNo;
    private String buyerAccount;
    private String taoOrderNo;
    private Date receiveDate;
    private Date payDate;
    private String status;
}
