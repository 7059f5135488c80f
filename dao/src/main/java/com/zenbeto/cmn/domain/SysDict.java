/*
 * Carries one dictionary entry; SysCacheUtils.getDict matches on its label or value within a type
 * and returns the first hit.
 */
package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_dict.
 */
@Data
public class SysDict {
    private String id;
    private String label;
    private String description;
    private String value;
    private String extr;
    private String extr2;
    private Integer extr3;
    private Integer sort;
    private String type;
}
