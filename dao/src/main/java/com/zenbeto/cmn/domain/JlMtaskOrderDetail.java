/*
 * Carries one order line of a task: taskNo and orderNo, the orderNum and leftNum counts,
 * orderStatus, a start and end time and isExtr, plus creation, update and version fields.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_order_detail.
 */
@Data
public class JlMtaskOrderDetail {
    private String id;
    private Integer leftNum;
    private String orderStatus;
    private String taskNo;
    private String orderNo;
    private Integer orderNum;
    private Date startTime;
    private Date endTime;
    private String isExtr;
    private String createBy;
    private Date createDate;
    private Integer version;
    private String updateBy;
    private Date updateDate;
}
