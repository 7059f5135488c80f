/*
 * @Data generates accessors, and the names convert to columns, so collPhoto gives coll_photo and
 * randomTitle gives random_title.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_comp_goods.
 */
@Data
public class JlCompGoods {
    private String id;
    private Date createDate;
    private String searchPhoto;
    private String collPhoto;
    private String randomTitle;
    private String randomPhoto;
    private String createBy;
    private String updateBy;
    private Date updateDate;
    private Integer version;
}
