/*
 * This is the widest domain class here. Every non-static field becomes a column, so a field added
 * to this class enters every generated INSERT and full UPDATE, and a column must exist for it.
 */
package com.zenbeto.cmn.domain;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask.
 */
@Data
public class JlMtask {
    /**
     * Key for the by-id statements: selectById, updateById and deleteById all match WHERE id =
     * #{id}, and the updates leave it out of SET.
     */
    private String id;
    private String taskNo;
    private String status;
    private String shopId;
    private String shopName;
    private Date userPayDate;
    private String updateBy;
    private Date updateDate;
    private String showType;
    private String agentId;
    private String mainTaskType;
    private String platform;
    private Date createDate;
    private Integer version;
    private Date publishDate;
    private Date payDate;
    private String searchType;
    private String taskType;
    private String publishType;
    private Integer totalNum;
    private String enterType;
    private String category;
    private String subCategory;
    private String userId;
    private String createBy;
    private String goodsName;
    private String goodsUrl;
    private String goodsPhoto;
    private String specFlag;
    private String specDesc;
    private BigDecimal goodsPrice;
    private BigDecimal actualAmt;
    private Integer buyNum;
    /**
     * Converts to taoke_pop_flag. zpPublicTime below converts to zp_public_time the same way.
     */
    private String taokePopFlag;
    private String giftTitle;
    private String giftPhoto;
    private BigDecimal depositAmt;
    private BigDecimal tailAmt;
    private BigDecimal buyPrice;
    private BigDecimal totalBrokerage;
    private Date zpPublicTime;
    private BigDecimal brokerage;
}
