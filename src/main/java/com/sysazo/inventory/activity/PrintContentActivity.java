/*
 * Edits the print template: a header image plus shop name, phone, address and a custom message,
 * all stored through SPUtils under string keys. initData loads the saved values into the views.
 * Tapping the header picks a target folder into mFilePath and opens a bottom dialog. The camera
 * result (request 5) becomes the bitmap directly. A gallery pick (request 6) goes through
 * resizeImage into a UCrop session (request 7), and its output file is decoded into the bitmap.
 * Save writes that bitmap to disk through saveImage, stores the path and text fields, and closes
 * the screen. mFilePath, bitmap, tempFile and mCameraDialog are the state these steps share.
 */
package com.sysazo.inventory.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintContentActivity extends BaseActivity {

    /**
     * rightView is the title bar's add button, relabelled as the save action in initData.
     */
    private TextView titleView, rightView; // 保存按钮

    private ImageView headerView; // 头像
    /**
     * Stays unset until the header is tapped; saveImage reads an empty value as "keep the
     * previously saved image path".
     */
    private String mFilePath;
    /**
     * One fixed file in the external storage root, used both for the camera thumbnail copy and as
     * the crop output, so each new pick overwrites the last one.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "tempImage.jpg");
    private Dialog mCameraDialog;

    private TextView shopNameView, telView, addressView, defineMsgView;
    private Bitmap bitmap;
    /**
     * Produces 14-digit names that change once per second; two saves within the same second would
     * reuse the same file name.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_conent);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_bar_name);
        rightView = (TextView) findViewById(R.id.title_bar_add);
        headerView = (ImageView) findViewById(R.id.header_view);
        shopNameView = (TextView) findViewById(R.id.shop_name_view);
        telView = (TextView) findViewById(R.id.tel_view);
        addressView = (TextView) findViewById(R.id.address_view);
        defineMsgView = (TextView) findViewById(R.id.msg_view);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.edit_head_view).setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("设置打印模板");
        rightView.setText("保存");

        // Appending "" turns whatever SPUtils returns into a String; each key falls back to ""
        // when it was never saved.
        String printHeaderImg = SPUtils.get(this, "printHeaderImg", "") + "";
        String shopName = SPUtils.get(this, "shopName", "") + "";
        String shopAddress = SPUtils.get(this, "shopAddress", "") + "";
        String shopTel = SPUtils.get(this, "shopTel", "") + "";
        String shopDefineMsg = SPUtils.get(this, "shopDefineMsg", "") + "";

        // When no image path was saved, new File("") does not exist, so the header keeps its
        // layout image. The tag keeps the loaded path on the view.
        File file = new File(printHeaderImg);
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(printHeaderImg);
            headerView.setImageBitmap(bm);
            headerView.setTag(printHeaderImg);
        }

        if (!Util.isEmpty(shopName)) {
            shopNameView.setText(shopName);
        }

        if (!Util.isEmpty(shopAddress)) {
            addressView.setText(shopAddress);
        }

        if (!Util.isEmpty(shopTel)) {
            telView.setText(shopTel);
        }

        if (!Util.isEmpty(shopDefineMsg)) {
            defineMsgView.setText(shopDefineMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and the three dialog buttons, because setDialog
        // registers this activity as their listener too.
        if (v.getId() == R.id.title_bar_back) {
            finish();
        } else if (v.getId() == R.id.title_bar_add) {
            // 保存头像
            SPUtils.put(this, "printHeaderImg", "" + saveImage(simpleDateFormat.format(new Date())));
            // 保存名称
            SPUtils.put(this, "shopName", shopNameView.getText());
            // 保存地址
            SPUtils.put(this, "shopAddress", addressView.getText());
            // 保存电话
            SPUtils.put(this, "shopTel", telView.getText());
            // 保存自定义信息
            SPUtils.put(this, "shopDefineMsg", defineMsgView.getText());
            finish();
        } else if (v.getId() == R.id.edit_head_view) {
            // Uses DCIM/Camera/ on mounted external storage, and otherwise an image/ folder under
            // the app's internal files directory. Both paths end with a separator.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            } else {
                mFilePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/image/";
            }
            // mFilePath is always set before the dialog opens, so any bitmap picked from the
            // dialog has a folder that saveImage can write to.
            setDialog();
        } else if (v.getId() == R.id.btn_choose_img) {
            // 选择图片
            Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
            openAlbumIntent.setType("image/*");
            // Request codes used here: 5 is the camera thumbnail, 6 is a gallery pick and 7 is the
            // UCrop result, all handled in onActivityResult.
            startActivityForResult(openAlbumIntent, 6);
            mCameraDialog.cancel();
        } else if (v.getId() == R.id.btn_open_camera) {
            // 拍照，返回缩略图
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, 5);
            // The dialog is closed right after the picker is launched, so its result arrives with
            // no dialog showing.
            mCameraDialog.cancel();
        } else if (v.getId() == R.id.btn_cancel) {
            mCameraDialog.cancel();
        }
    }

    private void setDialog() {
        // A new dialog is built on every header tap, and the field always points to the latest
        // one, which the button handlers cancel.
        mCameraDialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.photo_bottom, null);
        root.findViewById(R.id.btn_choose_img).setOnClickListener(this); // 从相册中选择
        root.findViewById(R.id.btn_open_camera).setOnClickListener(this); // 拍照
        root.findViewById(R.id.btn_cancel).setOnClickListener(this); // 取消
        // 将布局设置给Dialog
        mCameraDialog.setContentView(root);

        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels; // 设置宽度
        // measure(0, 0) passes UNSPECIFIED specs, so the root reports its natural height; that
        // height sizes the window, and the width spans the full screen.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * Sets JPEG output at quality 100, a 4x4 grid, hidden bottom controls and free-style cropping,
     * with a black toolbar and status bar.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        options.setCropGridColumnCount(4);
        options.setCropGridRowCount(4);
        options.setImageToCropBoundsAnimDuration(1000);
        options.setToolbarColor(ContextCompat.getColor(this, android.R.color.black));
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }

    private UCrop basisConfig(@NonNull UCrop uCrop) {
        uCrop.useSourceImageAspectRatio();
        uCrop.withAspectRatio(1, 1);
        // Caps the cropped output at 500 by 500 pixels.
        uCrop.withMaxResultSize(500, 500);
        return uCrop;
    }

    /**
     * Accepts two kinds of result: a data URI string, from a gallery pick, or a "data" bitmap
     * extra, such as a camera thumbnail. The bitmap case is first written to tempFile to get a
     * file URI. If neither is present, no crop starts. IO errors go to the caller, which only
     * prints them.
     */
    public void resizeImage(final Intent data) throws Exception {
        if (tempFile.exists()) {
            tempFile.mkdir();
        }
        Uri uri = null;
        if (data.getDataString() == null) {
            if (data.getExtras() != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                FileOutputStream out = new FileOutputStream(tempFile);
                // Written as PNG at quality 100 so that the crop gets a full-quality file as its
                // source.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                uri = Uri.fromFile(tempFile);
            }
        } else {
            uri = Uri.parse(data.getDataString());
        }
        if (uri != null) {
            // In the thumbnail case, the crop source and destination are the same file.
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(tempFile));
            uCrop = basisConfig(uCrop);
            uCrop = advancedConfig(uCrop);
            uCrop.start(this, 7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result skips cropping, and its thumbnail is shown as-is. The old bitmap is
        // recycled before being replaced, and headerView is given the new one right after.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 5)) { // 拍照
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = (Bitmap) data.getExtras().get("data");
            headerView.setImageBitmap(bitmap);
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 6)) { // 选择相册
            try {
                // A gallery result only launches the crop; the header changes when request 7 comes
                // back. Results other than OK are ignored in every branch.
                resizeImage(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 7)) { // 裁剪
            if (bitmap != null) {
                bitmap.recycle();
            }
            // The crop output is read back from tempFile, where resizeImage told UCrop to write
            // it.
            bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            headerView.setImageBitmap(bitmap);
        }
    }

    /**
     * 保存图片
     *
     * @param imageName 图片名
     */
    private String saveImage(String imageName) {
        // Returns the path to store for the header image. With no folder chosen, no new bitmap or
        // a failed write, it returns the previously saved path. Otherwise it writes
        // <mFilePath><imageName>.jpg as JPEG, for example DCIM/Camera/ followed by 14 timestamp
        // digits and .jpg, and returns that absolute path.
        if (Util.isEmpty(mFilePath)) {
            return "" + SPUtils.get(this, "printHeaderImg", "");
        } else {
            if (bitmap != null) {
                // This local tempFile is the target folder and hides the field; the crop file
                // further down is reached through this.tempFile.
                File tempFile = new File(mFilePath);
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                File file = new File(mFilePath, imageName + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "" + SPUtils.get(this, "printHeaderImg", "");
                }
                // Besides the file written above, the bitmap is also inserted into the media
                // store, and a scan broadcast is sent for the new file.
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, imageName + ".jpg", null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                // The shared crop/thumbnail file is removed only after the image has been saved to
                // its final place.
                this.tempFile.delete();
                return file.getAbsolutePath();
            } else {
                return "" + SPUtils.get(this, "printHeaderImg", "");
            }
        }
    }
}
