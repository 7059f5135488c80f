package com.zenbeto.cmn.vo.uc;

import lombok.Data;

/**
 * Row of a list query.
 */
@Data
public class BuyerBindVo {
    private String id;
    private String account;
    private String bindType;
    private String grade;
    /**
     * leftNum is boxed and may be null, and unboxing a null one throws.
     */
    private Integer leftNum;
}
