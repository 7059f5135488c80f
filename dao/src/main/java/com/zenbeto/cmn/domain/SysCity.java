package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_city.
 */
@Data
public class SysCity {
    private String id;
    private String city;
    /**
     * provinceId is a plain string key, and nothing here checks that it exists.
     */
    private String provinceId;
}
