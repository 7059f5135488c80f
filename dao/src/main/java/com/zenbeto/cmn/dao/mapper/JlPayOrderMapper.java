/*
 * Has only BaseMapper's generated statements, aimed at table jl_pay_order.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlPayOrder;

public interface JlPayOrderMapper extends BaseMapper<JlPayOrder> {
}
