package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_user_attr.
 */
@Data
public class SysUserAttr {
    private String id;
    /**
     * age is a boxed Integer, so unboxing a null age throws.
     */
    private Integer age;
    private String prefer;
}
