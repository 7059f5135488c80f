/*
 * Lists the refusal codes as four-digit strings, each paired with a Chinese message. Services hand
 * them back through MtopResult.of(msg, code), as FundManagerServiceImpl does.
 */
package com.zenbeto.cmn.msg;

/**
 * The refusals the services answer, each with its message and code.
 */
public enum ExceptionMsgEnum {
    /**
     * The first two digits group the codes: 10 general, 11 user and bound accounts, 12 money and
     * goods, 13 task, 14 order. The next free numbers in those groups are 1005, 1109, 1208, 1304
     * and 1422, and every constant here has its own code.
     */
    PARAM_IS_NULL("1001", "参数不能为空"),
    SYS_EXCEPTION("1002", "系统异常"),
    SYS_SERVICE_EXCEPTION("1003", "系统服务异常"),
    PAGE_OUTTIME("1004", "页面已过期，请刷新"),
    USER_NOT_EXIST("1101", "用户不存在"),
    USERATTR_NOT_EXIST("1102", "用户属性不存在"),
    USERBIND_NOT_EXIST("1103", "绑定账号不存在"),
    USERIDC_NOT_EXIST("1104", "身份证信息不存在"),
    USERRECI_NOT_EXIST("1105", "收货信息不存在"),
    USERRECINUM_NOT_EXIST("1106", "收货次数不足"),
    ACTV_BINDMES("1107", "没有绑定的账号"),
    VIP_ERROR("1108", "非会员不能发布该类任务"),
    BALANCE_NOT_ENOUGH("1201", "余额不足"),
    SITE_BALANCE_NOT_ENOUGH("1202", "站点余额不足"),
    PRICE_ERROR("1203", "价格不正确"),
    NUMBER_ERROR("1204", "数量不正确"),
    GOODS_URL_NOT_RIGHT("1205", "商品链接不正确"),
    SHOP_IS_DELETE("1206", "店铺已删除"),
    TAOPASS_SEND("1207", "淘口令已发送"),
    TASK_ALERADY_ADDBONUS("1301", "任务已追加过奖励"),
    TASK_STATUS_IS_NOT_UNAUDIT("1302", "任务不是待审核状态"),
    TASK_NOT_OWNER("1303", "无权操作该任务"),
    ORDER_IS_ALLREDAY("1401", "该步骤已完成"),
    ORDER_IS_HAVE("1402", "已接过该任务"),
    ORDER_IS_NUM("1403", "任务已被接完"),
    ORDER_CAN_NOT_CANCEL("1404", "订单不能取消"),
    ORDER_CAN_NOT_REJECT("1405", "订单不能驳回"),
    ORDEREND_CAN_NOT_CANCEL("1406", "订单已结束，不能操作"),
    ORDERLEF_CAN_NOT_CANCEL("1407", "剩余订单不足，不能取消"),
    ORDERNUM_CAN_NOT_CANCEL("1408", "订单数量不足，不能取消"),
    ORDERREVOKE_CAN_NOT_CANCEL("1409", "订单不能撤销"),
    ORDERREVO_CAN_NOT_CANCEL("1410", "订单已撤销"),
    ORDERSTATUS_CAN_NOT_AMT("1411", "订单状态不能返款"),
    ORDERSTATUS_CAN_NOT_CANCEL("1412", "订单状态不能取消"),
    ORDERSTATUS_CAN_NOT_CX("1413", "订单状态不能撤销"),
    ORDER_CHOICENUM_IS_NOT_MORE("1414", "选择人数已满"),
    ORDER_STATUS_IS_NOT_AUDIT("1415", "订单不是待审核状态"),
    ORDER_STATUS_IS_NOT_CHOICEING("1416", "订单不是待选择状态"),
    ORDER_STATUS_IS_NOT_CONFIRM("1417", "订单不是待确认状态"),
    ORDER_STATUS_IS_NOT_ONLINE("1418", "订单不是进行中状态"),
    ORDER_STATUS_IS_NOT_OPR("1419", "订单不是待操作状态"),
    ORDER_STATUS_IS_NOT_UNRETURN("1420", "订单不是待返款状态"),
    ORDER_STATUS_IS_NOT_UNSEND("1421", "订单不是待发货状态");

    /**
     * Codes are text, so compare them with equals. FundManagerServiceImpl reports a short balance
     * with the funds enum's 2002, not with 1201 here.
     */
    private final String code;
    private final String msg;

    ExceptionMsgEnum(String code, String msg) {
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
