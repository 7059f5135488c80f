/*
 * Lombok @Data generates the accessors, and BaseSqlProvider derives each column from the field
 * name by splitting at capitals.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_design_goods.
 */
@Data
public class JlDesignGoods {
    private String id;
    private Date createDate;
    /**
     * Spelled-out numbers split at their capital, so collPhotoOne maps to coll_photo_one.
     */
    private String collPhotoOne;
    private String collPhotoTwo;
    private String collPhotoThree;
    private String cartPhoto;
    private String orderFlag;
    private String orderPhotoOne;
    private String orderPhotoTwo;
    private String orderPhotoThree;
    private String createBy;
    private String updateBy;
    private Date updateDate;
    private Integer version;
}
