/*
 * @Data generates accessors for these fields. Each field maps to its snake_case column, and the
 * object types let null mean unset for the selective statements.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_browse_shop.
 */
@Data
public class JlBrowseShop {
    private String id;
    private String chatPhoto;
    private String depthFlag;
    private Date createDate;
    private String headerPhoto;
    private String cartPhoto;
    /**
     * Digits are not split off by the column conversion, so randomTitle1 maps to random_title1.
     */
    private String randomTitle1;
    private String randomPhoto1;
    private String randomTitle2;
    private String randomPhoto2;
    private String randomTitle3;
    private String randomPhoto3;
    private String question;
    private String answer;
    private String fabulousPhoto;
    private Date checkDate;
    private String createBy;
    private String updateBy;
    private Date updateDate;
    private Integer version;
}
