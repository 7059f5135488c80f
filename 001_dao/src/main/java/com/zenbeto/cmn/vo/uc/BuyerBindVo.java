package com.zenbeto.cmn.vo.uc;

import lombok.Data;

/**
 * Row of a list query.
 */
@Data
public class BuyerBindVo {
}
