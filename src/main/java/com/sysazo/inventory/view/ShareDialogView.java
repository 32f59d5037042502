/*
 * Shows a full-screen popup with two WeChat share targets, anchored at the bottom, and sends the
 * chosen share through the application's shared WeChat API. With shareType 0 the popup shares url
 * as a web page link. Any other shareType shares the bitmap as an image and shows only the target
 * for that type. A constructor builds the popup, and showShareView displays it. onClick routes
 * taps: the background dismisses the popup, the chat button calls initShare with false for a
 * one-to-one session, and the timeline button calls it with true.
 */
package com.sysazo.inventory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class ShareDialogView implements View.OnClickListener {

    /**
     * Replaced on each initPopwindow call; showShareView and onClick use the instance built last.
     */
    private PopupWindow window;
    private Context mContext;
    private LinearLayout main;
    private String url;
    private ImageButton iv_wx, ix_pyq;
    private View view;
    /**
     * 0 shares url as a link. Any nonzero value shares bitmap as an image: 1 keeps only the chat
     * button, and 2 keeps only the timeline button.
     */
    private int shareType = 0;
    private Bitmap bitmap;

    /**
     * Link-sharing constructor: shareType stays 0, so both buttons share url.
     */
    public ShareDialogView(Context context, View view, String url) {
        this.view = view;
        this.mContext = context;
        this.url = url;
        initPopwindow();
    }

    /**
     * Image-sharing constructor. The stored shareType and bitmap make onClick take the image path
     * for nonzero types.
     */
    public ShareDialogView(Context context, View view, Bitmap bitmap, int shareType) {
        this.view = view;
        this.mContext = context;
        this.url = url;
        initPopwindow();
        this.shareType = shareType;
        this.bitmap = bitmap;
        if (this.shareType == 0) {
            initPopwindow();
        } else {
            initPopwindow(shareType);
        }
    }

    public void showShareView() {
        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the window that holds
        // view.
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void initPopwindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.share_popwindow, null);
        iv_wx = (ImageButton) contentView.findViewById(R.id.iv_wx);
        ix_pyq = (ImageButton) contentView.findViewById(R.id.iv_pyq);
        main = (LinearLayout) contentView.findViewById(R.id.main);
        // Fills the parent in both directions so the dim background covers the screen; taps on
        // main dismiss the popup.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events such as back.
        window.setFocusable(true);
        // Translucent black dim; the 0xb0 alpha is about 69% opacity.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        iv_wx.setOnClickListener(this);
        ix_pyq.setOnClickListener(this);
        main.setOnClickListener(this);
    }

    private void initPopwindow(int shareType) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.share_popwindow, null);
        iv_wx = (ImageButton) contentView.findViewById(R.id.iv_wx);
        ix_pyq = (ImageButton) contentView.findViewById(R.id.iv_pyq);
        main = (LinearLayout) contentView.findViewById(R.id.main);
        // Only the button and its container for the requested type stay visible. Type 1 keeps the
        // chat pair, type 2 keeps the timeline pair, and any other value hides both.
        contentView.findViewById(R.id.wx_view).setVisibility(shareType == 1 ? View.VISIBLE : View.GONE);
        iv_wx.setVisibility(shareType == 1 ? View.VISIBLE : View.GONE);
        ix_pyq.setVisibility(shareType == 2 ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.pyq_view).setVisibility(shareType == 2 ? View.VISIBLE : View.GONE);
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        iv_wx.setOnClickListener(this);
        ix_pyq.setOnClickListener(this);
        main.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main:
                window.dismiss();
                break;
            case R.id.iv_wx:
                // Share taps do not dismiss the popup; only a tap on main does.
                if (shareType == 0) {
                    initShare(false);
                } else {
                    initShare(bitmap, false);
                }
                break;
            case R.id.iv_pyq:

                if (shareType == 0) {
                    initShare(true);
                } else {
                    initShare(bitmap, true);
                }
                break;
        }
    }


    public void initShare(boolean type) {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = "微进销-大家都爱用的进销存管理app 、最简单的进销存App";
        msg.description = "微进销";
        // The launcher-style share icon is decoded at full size, scaled to 120 by 120 for the
        // thumbnail, and the full-size bitmap is recycled at once because only the scaled copy is
        // used.
        final int WX_THUMB_SIZE = 120;
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Link shares and image shares use the same transaction tag.
        req.transaction = "weijinxiao";
        req.message = msg;
        // true sends to the timeline scene, and false sends to a one-to-one chat session.
        req.scene = type ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        BaseApplication.api.sendReq(req);
        // The thumbnail is recycled only after its bytes have been placed in msg.thumbData and
        // sendReq has returned.
        thumbBmp.recycle();
    }


    public void initShare(Bitmap bitmap, boolean type) {
        // Image shares set no thumbData, and the bitmap passed in is not recycled here.
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.title = "微进销-大家都爱用的进销存管理app 、最简单的进销存App";
        wxMediaMessage.description = "微进销";
        wxMediaMessage.mediaObject = wxImageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "weijinxiao";
        req.message = wxMediaMessage;
        req.scene = type ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        BaseApplication.api.sendReq(req);
    }
}
