/*
 * Holds one bound account of a user: bindType, account, grade, taoValue, province, gender,
 * villageFlag and openFlag.
 */
package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_user_bind.
 */
@Data
public class SysUserBind {
    private String id;
    private String bindType;
    private String grade;
    private String villageFlag;
    private String openFlag;
    private Integer taoValue;
    private String province;
    private String gender;
    private String account;
    private String userId;
}
