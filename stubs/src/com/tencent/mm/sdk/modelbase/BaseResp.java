// Stand-in for the WeChat SDK's BaseResp (WeChat itself is not on this machine); written from the app's callers.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回的结果：errCode 0 成功，-1 出错，-2 用户取消
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
