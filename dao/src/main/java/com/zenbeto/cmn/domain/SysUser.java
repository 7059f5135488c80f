/*
 * Holds the user fields the services read; FundManagerServiceImpl copies userType and agentId into
 * each funds row it writes.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table sys_user.
 */
@Data
public class SysUser {
    private String id;
    private String userType;
    private String agentId;
    private String userCode;
    private String mobile;
    private String qq;
    private String spokesmanType;
    private Date createDate;
}
