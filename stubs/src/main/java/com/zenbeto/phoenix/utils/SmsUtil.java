/*
 * Stand-in for the SMS gateway: it sends nothing, it logs the number and the text.
 */
package com.zenbeto.phoenix.utils;

import java.util.logging.Logger;

public final class SmsUtil {

    private static final Logger LOG = Logger.getLogger(SmsUtil.class.getName());

    private SmsUtil() {
    }

    public static void getSmsEval(String mobile, String content) {
        LOG.info("SMS to " + mobile + ": " + content);
    }
}
