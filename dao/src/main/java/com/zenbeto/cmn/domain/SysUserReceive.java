/*
 * Holds a user's totalNum, leftNum and cancelNum counts with creation and update stamps.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table sys_user_receive.
 */
@Data
public class SysUserReceive {
    private String id;
    private Integer totalNum;
    private Integer leftNum;
    private String updateBy;
    private Date updateDate;
    private Integer cancelNum;
    private String createBy;
    private Date createDate;
}
