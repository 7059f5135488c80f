/*
 * Holds a shop's name, its category and subCategory, a user id and its platform.
 */
package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table jl_shop.
 */
@Data
public class JlShop {
    private String id;
    private String shopName;
    private String category;
    private String subCategory;
    private String userId;
    private String platform;
}
