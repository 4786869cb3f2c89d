/*
 * Stand-in for the outside billing service's constants, written for this project.
 * COMMAND_PAY_BY_WX is the type of pay requests / responses.
 */
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
