/*
 * Holds a user's balances and membership data; FundManagerServiceImpl moves money between balance
 * and freezeAmt as tasks are paid and cancelled.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table sys_user_assets.
 */
@Data
public class SysUserAssets {
    private String id;
    private BigDecimal balance;
    private BigDecimal freezeAmt;
    private String vip;
    private String vipFlag;
    private BigDecimal totalAmt;
    private BigDecimal brokerage;
    private Date vipEndDate;
}
