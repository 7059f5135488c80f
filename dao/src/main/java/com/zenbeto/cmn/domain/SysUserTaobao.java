/*
 * Holds a Taobao account's bind status, creation date, security level, grade and praise rate;
 * BusToolServiceImpl fills it from the account client's result through toJavaObject.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table sys_user_taobao.
 */
@Data
public class SysUserTaobao {
    private String id;
    private String account;
    private Boolean taobaoBindStatus;
    private String status;
    private Date taobaoCreateDate;
    private String securityLevel;
    private String taobaoGrade;
    private String praiseRate;
    private String userId;
    private String createBy;
    private Date createDate;
    private String updateBy;
    private Date updateDate;
}
