package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_province.
 */
@Data
public class SysProvince {
    private String id;
    private String province;
}
