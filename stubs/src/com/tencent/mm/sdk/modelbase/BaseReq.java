// Stand-in for the WeChat SDK's BaseReq (WeChat itself is not on this machine); written from the app's callers.
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
