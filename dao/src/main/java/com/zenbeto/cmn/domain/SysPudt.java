package com.zenbeto.cmn.domain;

import lombok.Data;

/**
 * Row of table sys_pudt.
 */
@Data
public class SysPudt {
    private String id;
    /**
     * choiceBuyerPage shows pudtName for each code in a buyer's prefer list.
     */
    private String pudtName;
    private String parentId;
}
