package com.zenbeto.actv.constant;

/**
 * Codes the services store and compare; each holds the number its name ends with.
 */
public final class BizConstant {

    private BizConstant() {
    }

    /** The agent id of users who came to the platform without an agent. */
    public static final String PLATRFORM_AGENT_ID = "1";

    /** Main task type: 0 regular, 1 browse, 2 gift. */
    public static final String MIAN_TASK_TYPE_0 = "0";
    public static final String MIAN_TASK_TYPE_1 = "1";
    public static final String MIAN_TASK_TYPE_2 = "2";

    /**
     * Every code is compared as text. Call CONSTANT.equals(value) so that a null value gives
     * false; note that "05" does not match "5".
     */
    public static final String ORDER_TYPE_0 = "0";
    public static final String ORDER_TYPE_1 = "1";
    public static final String ORDER_TYPE_2 = "2";
    public static final String ORDER_TYPE_3 = "3";
    public static final String ORDER_TYPE_5 = "5";

    public static final String PUBLISH_TYPE_1 = "1";

    public static final String QUES_STATUS_0 = "0";

    public static final String SHOW_TYPE_0 = "0";
    public static final String SHOW_TYPE_1 = "1";
    public static final String SHOW_TYPE_2 = "2";
    public static final String SHOW_TYPE_3 = "3";
    public static final String SHOW_TYPE_4 = "4";
    public static final String SHOW_TYPE_5 = "5";
    public static final String SHOW_TYPE_6 = "6";

    /** Task status: 0 draft, 1 waiting for audit, 5 cancelled. */
    public static final String TASK_STATUS_0 = "0";
    public static final String TASK_STATUS_1 = "1";
    public static final String TASK_STATUS_5 = "5";

    public static final String TASK_STEP_2 = "2";
    public static final String TASK_STEP_3 = "3";
    public static final String TASK_STEP_4 = "4";
    public static final String TASK_STEP_5 = "5";
}
