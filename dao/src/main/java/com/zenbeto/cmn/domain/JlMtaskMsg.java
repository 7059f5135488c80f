/*
 * @Data generates accessors. taskNo maps to task_no and updateDate to update_date.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_msg.
 */
@Data
public class JlMtaskMsg {
    private String id;
    private String taskNo;
    private String message;
    private String createBy;
    private Date createDate;
    private Integer version;
    private String status;
    private String updateBy;
    private Date updateDate;
}
