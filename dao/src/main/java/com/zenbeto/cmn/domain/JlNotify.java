/*
 * Carries one notice: its agent, title, content, message and user types, sendFlag with send type
 * and date, and status, plus creation and update stamps; Lombok generates the accessors.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_notify.
 */
@Data
public class JlNotify {
    private String id;
    private String agentId;
    private String title;
    private String content;
    private String messageType;
    private String userType;
    private String sendFlag;
    private Date sendDate;
    private String sendType;
    private String status;
    private String createBy;
    private Date createDate;
    private String updateBy;
    private Date updateDate;
}
