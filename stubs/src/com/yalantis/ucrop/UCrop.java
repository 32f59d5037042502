// Stand-in for the uCrop library's UCrop builder (not served here): own code written from the app's
// callers. Starts the stand-in UCropActivity, which writes the cropped image to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * 图片裁剪：UCrop.of(源, 目标)…start(activity, requestCode)，结果以 RESULT_OK 返回
 */
public class UCrop {
    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_ASPECT_X = "ucrop.AspectX";
    static final String EXTRA_ASPECT_Y = "ucrop.AspectY";
    static final String EXTRA_MAX_WIDTH = "ucrop.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "ucrop.MaxHeight";
    static final String EXTRA_FORMAT = "ucrop.CompressionFormat";
    static final String EXTRA_QUALITY = "ucrop.CompressionQuality";
    static final String EXTRA_TOOLBAR_COLOR = "ucrop.ToolbarColor";

    private final Bundle extras = new Bundle();

    public static UCrop of(Uri source, Uri destination) {
        UCrop uCrop = new UCrop();
        uCrop.extras.putParcelable(EXTRA_INPUT_URI, source);
        uCrop.extras.putParcelable(EXTRA_OUTPUT_URI, destination);
        return uCrop;
    }

    /**
     * 按原图宽高比裁剪（比例 0:0）
     */
    public UCrop useSourceImageAspectRatio() {
        return withAspectRatio(0, 0);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_X, x);
        extras.putFloat(EXTRA_ASPECT_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), requestCode);
    }

    /**
     * 裁剪界面的选项；网格、动画、底栏、自由裁剪和圆形遮罩这些设置在替身界面里没有作用
     */
    public static class Options {
        private final Bundle extras = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            extras.putString(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            extras.putInt(EXTRA_QUALITY, quality);
        }

        public void setToolbarColor(int color) {
            extras.putInt(EXTRA_TOOLBAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
        }

        public void setCropGridColumnCount(int count) {
        }

        public void setCropGridRowCount(int count) {
        }

        public void setImageToCropBoundsAnimDuration(int duration) {
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setCircleDimmedLayer(boolean isCircle) {
        }
    }
}
