/*
 * Supplies images for Html.fromHtml rendering into one TextView. Each requested source gets an
 * empty HtmlDrawable returned at once while ImageLoader fetches the bitmap in the background. When
 * loading completes, the listener fills in that same drawable's bitmap and bounds, then re-sets
 * the text so the span is laid out again at the real size.
 */
package com.quavemex.paopaoxiong.util.html;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavemex.paopaoxiong.util.AppUtil;

public class HtmlImageGetterHelper implements Html.ImageGetter {
    private TextView textView;
    public HtmlImageGetterHelper(TextView tv){
        textView = tv;
    }

    @Override
    public Drawable getDrawable(String source) {
        // ImageScaleType.NONE asks the loader not to downscale, so the bounds set below use the
        // bitmap's own height.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE).build();
        // This object is returned before the load finishes and the text layout keeps it by
        // reference, so the listener's later changes reach the displayed span.
        final HtmlDrawable htmlDrawable = new HtmlDrawable();
        ImageLoader.getInstance().loadImage(source, option, new SimpleImageLoadingListener(){
            
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                try {
                    htmlDrawable.bitmap = loadedImage;
                    // Width comes from AppUtil.getScreenWidth() while height stays the bitmap's
                    // own, so a 300×200 image gets bounds of that width by 200.
                    htmlDrawable.setBounds(0, 0, 
                            AppUtil.getScreenWidth(), loadedImage.getHeight()
                            );
                } catch (Exception e) {
                }
                // 重新设置文本以刷新已加载的图片
                textView.invalidate();
                // Setting the same text again makes the TextView rebuild its layout and pick up
                // the new bounds; invalidate alone only redraws at the old size.
                textView.setText(textView.getText());
            }
        });
        return htmlDrawable;
    }
}
