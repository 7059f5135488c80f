/*
 * Lombok's @Data supplies the accessors, and BaseSqlProvider maps each field to a snake_case
 * column, so buyerId becomes buyer_id and endDate becomes end_date.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_blacklist.
 */
@Data
public class JlBlacklist {
    private String id;
    private String buyerId;
    private String buyerCode;
    private String sellerId;
    private String sellerCode;
    private String createBy;
    private Date createDate;
    private String status;
    private Integer version;
    private String busiId;
    private Date endDate;
    private String remark;
}
