// Stand-in for the WeChat SDK's PayReq (WeChat Pay is a billing service that is not here); written from the app's callers.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信支付请求，类型 5
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
