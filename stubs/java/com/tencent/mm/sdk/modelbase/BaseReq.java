/*
 * Stand-in for the outside billing service's request base, written for this project.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
