// Stand-in for the WeChat SDK's IWXAPI (WeChat itself is not on this machine); written from the app's callers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * 把微信送回的 Intent 还原为结果并交给 handler，不是微信结果时返回 false
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
