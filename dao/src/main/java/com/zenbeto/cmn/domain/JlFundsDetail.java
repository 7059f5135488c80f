/*
 * amt and balance are BigDecimal, so their values stay exact. The fields map to columns such as
 * funds_direct and funds_source.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_funds_detail.
 */
@Data
public class JlFundsDetail {
    private String id;
    private String agentId;
    private BigDecimal amt;
    private BigDecimal balance;
    private String busId;
    private String content;
    private String fundsDirect;
    private String fundsSource;
    private String remark;
    private String status;
    private String userId;
    private String userType;
    private String createBy;
    private Date createDate;
}
