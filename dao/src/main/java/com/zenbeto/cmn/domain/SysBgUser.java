package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_bg_user.
 */
@Data
public class SysBgUser {
    private String id;
}
