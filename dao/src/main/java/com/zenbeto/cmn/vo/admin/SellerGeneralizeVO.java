package com.zenbeto.cmn.vo.admin;

import lombok.Data;

/**
 * Row of a list query.
 */
@Data
public class SellerGeneralizeVO {
}
