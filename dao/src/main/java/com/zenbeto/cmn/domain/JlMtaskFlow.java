package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table jl_mtask_flow.
 */
@Data
public class JlMtaskFlow {
    /**
     * This is the only field, so generated inserts write the id column alone.
     */
    private String id;
}
