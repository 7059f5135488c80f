/*
 * Holds one spread setting, an amount and an integer rate; SysCacheUtils fetches it by userType
 * and spreadType.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Row of table jl_spread_config.
 */
@Data
public class JlSpreadConfig {
    private String id;
    private BigDecimal amt;
    private Integer rate;
    private String userType;
    private String spreadType;
}
