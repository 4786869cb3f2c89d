/*
 * Stand-in for the outside billing service's constants, written for this project.
 * COMMAND_PAY_BY_WX is the type of pay requests / responses; PAY_SUPPORTED_SDK_INT is the
 * least app API level that can pay (the stand-in reports 0: the app is not installed).
 */
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int PAY_SUPPORTED_SDK_INT = 1;
}
