/*
 * Stand-in for the maker's utility library: a new 32-character id for each row.
 */
package com.zenbeto.phoenix.utils;

import java.util.UUID;

public final class UuidUtil {

    private UuidUtil() {
    }

    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
