/*
 * Looks up one account by name and returns the client's result converted into a SysUserTaobao by
 * toJavaObject, so the result's keys decide which fields get filled.
 */
package com.zenbeto.base.service.impl;

import com.zenbeto.base.service.BusToolService;
import com.zenbeto.cmn.domain.SysUserTaobao;
import com.zenbeto.taobao.TaobaoAccountClient;

import javax.annotation.Resource;

/**
 * Reads a buyer's Taobao account through the Taobao account client.
 */
public class BusToolServiceImpl implements BusToolService {

    @Resource
    private TaobaoAccountClient taobaoAccountClient;

    @Override
    public SysUserTaobao getTaobaoAccountInfo(String account) {
        return taobaoAccountClient.getAccountInfo(account).toJavaObject(SysUserTaobao.class);
    }
}
