/*
 * Most fields, including the age, height and weight bounds, are Strings, so they are bound as text
 * rather than as numbers.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_mtask_buyer.
 */
@Data
public class JlMtaskBuyer {
    private String id;
    private String goodAbbr;
    private String createBy;
    private Date createDate;
    private Integer version;
    private String goodFlag;
    private String receiverName;
    private String receiverPhone;
    private String receiverAddr;
    private String payment;
    /**
     * The capital M also splits, so buyerShowMent maps to buyer_show_ment.
     */
    private String buyerShowMent;
    private String videoDemand;
    private String buyerGender;
    private String buyerAgeMin;
    private String buyerAgeMax;
    private String buyerHeightMax;
    private String buyerHeightMin;
    private String buyerWeightMax;
    private String buyerWeightMin;
    private String photoDemand;
    private String infoDemand;
    private String searchKeyword;
    private Integer num;
    /**
     * startTime and endTime are held as Strings here, while JlMtaskOrder keeps fields of the same
     * names as Date.
     */
    private String startTime;
    private String endTime;
}
