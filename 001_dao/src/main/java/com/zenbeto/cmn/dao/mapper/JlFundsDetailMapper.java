package com.zenbeto.cmn.dao.mapper;

import com.zenbeto.cmn.domain.JlFundsDetail;

public interface JlFundsDetailMapper extends BaseMapper<JlFundsDetail> {
}
