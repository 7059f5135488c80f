/*
 * Stand-in for the Taobao account service: it answers the accounts listed in its data file,
 * taobao-accounts.json, and a not-bound answer for any other account.
 */
package com.zenbeto.taobao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TaobaoAccountClient {

    private final JSONObject accounts;

    public TaobaoAccountClient() throws IOException {
        try (InputStream in = TaobaoAccountClient.class.getResourceAsStream("/taobao-accounts.json")) {
            accounts = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The account's details; an unknown account answers only taobaoBindStatus false. */
    public JSONObject getAccountInfo(String account) {
        JSONObject info = accounts.getJSONObject(account);
        if (info == null) {
            info = new JSONObject();
            info.put("taobaoBindStatus", false);
        }
        return info;
    }
}
