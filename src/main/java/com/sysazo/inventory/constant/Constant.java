/*
 * Holds the app's shared constant values: string keys for stored settings and intent extras,
 * request codes, and a few fixed flags and counts. Because they are interface fields, each one is
 * implicitly public, static and final, so classes read them as Constant.NAME, as the charts
 * fragment does with USER_ID when it looks up the stored user id. Several keys are Chinese labels
 * rather than identifiers, and callers only rely on each key being unique and unchanged.
 */
package com.sysazo.inventory.constant;

public interface Constant {

	String API_URL = "http://api.example/service";

	// do you need open Back up
	boolean isOpenBackUp = false;

	String IS_LOGIN  = "是否登录";

	String DEFAULT = "";

	String USER_ID  = "用户id";

	String GESTURE_PASSWORD  = "手势密码";

	String GESTURE_IS_OPEN  = "手势密码是否开启";


	String USER_NICKNAME = "用户昵称";

	String USER_FACE = "用户头像";

	String IS_VIP = "是否是贵宾";

	String IS_EXPIRE = "是否到期";

	String EXPIREDATE = "到期日期";

	String BACKUPS_DATA = "备份时间";

	String UNIONID = "unionid";

	String OPEN_ID = "微信登录id";

	String EXPRESS_NAME = "快递公司";

	String advertise = "advertise";

	String loginBgImg = "loginBgImg";

	String splashImg = "splashImg";

	String vipPrivilege = "vipPrivilege";

	String productInfo = "productInfo";

	String guideImgs = "guideImgs";

	String TOKEN = "token";

	String userToVipNodify = "userToVipNodify";

	String vipBackNodify = "vipBackNodify";

	String vipRenewNotify = "vipRenewNotify";

	/**
	 * userToVipNodify and userToVipNotify hold different strings, so they are two separate keys,
	 * not one.
	 */
	String userToVipNotify = "userToVipNotify";

	String advertiseId = "advertiseId";

	String isStockSetVisable = "isStockSetVisable";

	String PROFIT = "利润百分比";

	//扫一扫code
	int INTENT_SCAN_CODE = 2457;
    //扫一扫的结果
	String SCAN_CODE_RESULT_STRING = "SCAN_CODE_RESULT_STRING";
    //扫一扫商品列表的结果
	String SCAN_CODE_GOODS_RESULT = "SCAN_CODE_GOODS_RESULT";
    //扫一扫进入批次
	String SCAN_SELECT_BATCH = "SCAN_SELECT_BATCH";

	//收款类型
	String RECEIVABLE_TYPE_DATA = "receivableTypeData";
	//收款类型选择信息
	String RECEIVABLE_CHOOSE_ID = "receivableChooseId";
	//是否设置过收款类型
	String IS_SETTING_RECEIVABLE = "isSetting";
	//收款类型选择requestCode
	int RECEIVABLE_TYPE_CODE = 291;
	//开启负库存
	String NEGATIVE_STOCK = "negativeStock";
	//最后售价
	String LAST_SALES_PRICE = "lastSalesPrice";
	//购买重购标签
	String rePayMark = "rePayMark";
	//支出是否开启
	String EXPEND_IS_OPEN = "expendIsOpen";
	//是否锁定
	String isLock = "isLock";
	//进销存是否开启
	String invoicingEnable = "invoicingEnable";
	//是否打印订单
	String orderPrintEnable = "orderPrintEnable";
	//是否打开订单列表以及下单流程
	String orderListEnable = "orderListEnable";
	//设置桌位的总数
	int totalTableNumber = 18;

}
