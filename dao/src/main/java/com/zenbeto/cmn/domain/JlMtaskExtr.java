/*
 * @Data generates accessors. Fields map to snake_case columns, for example newStep to new_step and
 * setTop to set_top.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_extr.
 */
@Data
public class JlMtaskExtr {
    private String id;
    private String taskNo;
    private Date createDate;
    private String newStep;
    private String reason;
    /**
     * goodsPriceStart and goodsPriceEnd are BigDecimal and may be null, so the selective
     * statements skip them when unset.
     */
    private BigDecimal goodsPriceStart;
    private BigDecimal goodsPriceEnd;
    private String location;
    private Integer receiverNum;
    private String remark;
    private Integer salesNum;
    private String sortType;
    private String buyType;
    private String step;
    private String goodsPosition;
    private String province;
    private String city;
    private String createBy;
    private String setTop;
    private Date auditDate;
    private String auditBy;
}
