package com.zenbeto.funds.domain.msg;

/**
 * The refusals of the funds service, each with its message and code.
 */
public enum ErrorMsgEnum {
    /**
     * Callers return the message and code together through MtopResult.of(msg, code).
     */
    SYS_EXCEPTION("2001", "系统异常"),
    INSUFFICIENT_BALANCE_EXCEPTION("2002", "余额不足");

    private final String code;
    private final String msg;

    ErrorMsgEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
