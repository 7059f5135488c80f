/*
 * Holds a user's card binding: user id, bind type and status.
 */
package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_user_card.
 */
@Data
public class SysUserCard {
    private String id;
    private String userId;
    private String bindType;
    private String status;
}
