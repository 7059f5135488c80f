/*
 * Generic statements on jl_funds_detail, plus queryFundsDetail, which returns its rows as maps
 * keyed by column label.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlFundsDetail;

import java.util.List;
import java.util.Map;

public interface JlFundsDetailMapper extends BaseMapper<JlFundsDetail> {

    List<Map<String, Object>> queryFundsDetail(Map<String, Object> par);
}
