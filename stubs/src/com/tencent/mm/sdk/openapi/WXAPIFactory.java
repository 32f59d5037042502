// Stand-in for the WeChat SDK's WXAPIFactory. WeChat (sign-in, share and pay) is an app and a billing
// service that is not here: shares are taken and dropped, and every payment is answered unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /**
     * Test only: set by code among the tests to have a payment answered as paid (errCode 0).
     * The app never sets it; left false every payment is answered unpaid.
     */
    public static boolean answerPaidForTest = false;

    private static final String EXTRA_TYPE = "wx_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_ERR_STR = "wx_resp_err_str";
    private static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    private static final String EXTRA_PREPAY_ID = "wx_resp_prepay_id";
    private static final String EXTRA_EXT_DATA = "wx_resp_ext_data";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                handler.onResp(resp);
                return true;
            }

            /**
             * A share is taken and goes nowhere. A payment is answered as WeChat would answer it,
             * by starting the app's .wxapi.WXPayEntryActivity with the result: unpaid (-1).
             */
            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    String pkg = context.getPackageName();
                    Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra(EXTRA_TYPE, req.getType())
                            .putExtra(EXTRA_ERR_CODE, answerPaidForTest ? 0 : -1)
                            .putExtra(EXTRA_ERR_STR, answerPaidForTest ? null : "WeChat Pay is not available")
                            .putExtra(EXTRA_TRANSACTION, req.transaction)
                            .putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId)
                            .putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
                    context.startActivity(intent);
                }
                return true;
            }
        };
    }
}
