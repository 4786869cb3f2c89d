/*
 * Stand-in for the outside billing service's response base, written for this project.
 * errCode 0 means success.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * Only errCode is kept; the billing SDK's response also carries errStr and transaction.
     */
    public int errCode;

    public abstract int getType();
}
