/*
 * Holds a buyer id, a task type and an end date as plain fields.
 */
package com.zenbeto.cmn.domain;

import java.util.Date;

import lombok.Data;

/**
 * Row of table jl_rights_settings.
 */
@Data
public class JlRightsSettings {
    private String id;
    private String taskType;
    private Date endDate;
    private String buyerId;
}
