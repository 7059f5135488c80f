/*
 * Six fields with @Data accessors. brokerageFee maps to brokerage_fee and validDate to valid_date.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_generalize_list.
 */
@Data
public class JlGeneralizeList {
    private String id;
    private Date validDate;
    private String generUserId;
    private BigDecimal brokerageFee;
    private Date generalizeDate;
    private String userId;
}
