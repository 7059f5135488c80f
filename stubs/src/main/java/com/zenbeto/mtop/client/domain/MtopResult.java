/*
 * Stand-in for the mtop gateway client's result type, written from the project's callers: a
 * service answers data on success, or a message with its code on failure.
 */
package com.zenbeto.mtop.client.domain;

public class MtopResult {

    public static final String SUCCESS_CODE = "0";

    public static final MtopResult SUCCESS = new MtopResult(null, "success", SUCCESS_CODE);

    private final Object data;
    private final String msg;
    private final String code;

    private MtopResult(Object data, String msg, String code) {
        this.data = data;
        this.msg = msg;
        this.code = code;
    }

    public static MtopResult of(Object data) {
        return new MtopResult(data, "success", SUCCESS_CODE);
    }

    public static MtopResult of(String msg, String code) {
        return new MtopResult(null, msg, code);
    }

    public static MtopResult success() {
        return SUCCESS;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
