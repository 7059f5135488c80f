package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_feedback.
 */
@Data
public class SysFeedback {
    private String id;
}
