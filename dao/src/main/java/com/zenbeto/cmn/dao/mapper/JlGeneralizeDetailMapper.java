/*
 * Has only BaseMapper's generated statements, aimed at table jl_generalize_detail.
 */
package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlGeneralizeDetail;

public interface JlGeneralizeDetailMapper extends BaseMapper<JlGeneralizeDetail> {
}
