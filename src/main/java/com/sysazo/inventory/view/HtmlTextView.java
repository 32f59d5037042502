/*
 * Renders an HTML string as spanned text and enables link taps, resolving each img tag through an
 * ImageGetter. The getter either looks up an app drawable by name or returns a placeholder that is
 * filled when the xUtils image loader delivers the picture. A loaded image is shrunk to the
 * content width and the text is set again so the layout takes its new size.
 */
package com.sysazo.inventory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * TextView that shows HTML, with its links clickable and its &lt;img&gt; images loaded.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param useLocalDrawables true: an image's src names a drawable of the app; false: it is a
     *                          URL, loaded in the background
     */
    public void setHtmlFromString(String html, final boolean useLocalDrawables) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (useLocalDrawables) {
                    int id = getResources().getIdentifier(source, "drawable", getContext().getPackageName());
                    // getIdentifier returns 0 when no drawable has that name, so this getter
                    // supplies no drawable for it.
                    if (id == 0) {
                        return null;
                    }
                    Drawable d = getResources().getDrawable(id);
                    // Html sizes the image span from the drawable's bounds, so they must be set
                    // here.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
                final UrlDrawable urlDrawable = new UrlDrawable();
                x.image().loadDrawable(source, null, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        int width = result.getIntrinsicWidth(), height = result.getIntrinsicHeight();
                        // Scales to the content width keeping the aspect ratio: 1200x800 in a 600
                        // px area becomes 600x400; before the view is measured max is 0 and the
                        // intrinsic size stays.
                        int max = getWidth() - getPaddingLeft() - getPaddingRight();
                        if (max > 0 && width > max) {
                            height = height * max / width;
                            width = max;
                        }
                        result.setBounds(0, 0, width, height);
                        // The placeholder's bounds size the span and the loaded drawable's bounds
                        // are where it draws, so both get the same size.
                        urlDrawable.setBounds(0, 0, width, height);
                        urlDrawable.drawable = result;
                        // Setting the text again lays it out with the image's size.
                        setText(getText());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                // Returned at once with empty bounds; it draws nothing until onSuccess fills it.
                return urlDrawable;
            }
        };
        setText(Html.fromHtml(html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Placeholder that draws the remote image once it has been loaded. */
    private static class UrlDrawable extends android.graphics.drawable.BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
