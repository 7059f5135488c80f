/*
 * Links one user to one notice through notifyId, with a read flag, read date and user type, plus
 * creation and update stamps.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_notify_record.
 */
@Data
public class JlNotifyRecord {
    private String id;
    private String userId;
    private String notifyId;
    private String readFlag;
    private Date readDate;
    private String userType;
    private String createBy;
    private Date createDate;
    private String updateBy;
    private Date updateDate;
}
