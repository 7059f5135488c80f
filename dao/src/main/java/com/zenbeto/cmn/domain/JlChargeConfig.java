/*
 * Five BigDecimal brokerage values and a minPrice and maxPrice pair sit beside string settings.
 * The fields map to columns such as svip_brokerage and broker_age_type, with brokerageType
 * becoming brokerage_type.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Row of table jl_charge_config.
 */
@Data
public class JlChargeConfig {
    private String id;
    private BigDecimal sellerBrokerage;
    private BigDecimal agentBrokerage;
    private BigDecimal svipBrokerage;
    private BigDecimal vipBrokerage;
    private BigDecimal brokerage;
    private String item;
    private String taskType;
    private String configType;
    private String brokerageType;
    private String platform;
    private String agentId;
    private String status;
    private BigDecimal minPrice;
    private BigDecimal maxPrice;
}
