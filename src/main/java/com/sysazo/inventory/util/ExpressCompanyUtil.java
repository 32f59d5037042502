package com.sysazo.inventory.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 快递公司列表
 */
public class ExpressCompanyUtil {

    private static final String[] COMPANIES = {"顺丰快递", "申通快递", "中通快递", "圆通快递", "韵达快递",
            "百世快递", "天天快递", "EMS", "邮政快递包裹", "京东快递", "德邦快递", "宅急送", "优速快递", "国通快递"};

    /**
     * 每次返回一个新的、顺序固定的可修改列表
     */
    public static ArrayList<String> getExpressCompany(Context context) {
        return new ArrayList<String>(Arrays.asList(COMPANIES));
    }
}
