package com.zenbeto.base.service;

import com.zenbeto.cmn.domain.SysUserTaobao;

/**
 * Looks up a buyer's Taobao account.
 */
public interface BusToolService {

    /**
     * Answers the account object itself rather than an MtopResult, unlike the other services.
     */
    SysUserTaobao getTaobaoAccountInfo(String account);
}
