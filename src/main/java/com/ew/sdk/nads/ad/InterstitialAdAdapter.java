/*
 * Sizes the root layout and media image of an inflated interstitial view so that they fit the
 * screen. Subclasses override show(String) to display the ad. On tablets, setImageWidth scales a
 * fixed 480x800 frame to fit 90% of the screen and caps the image width. On other devices it only
 * limits the image to the screen width.
 */
package com.ew.sdk.nads.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.model.AdBase;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.DeviceUtils;

public abstract class InterstitialAdAdapter extends AdAdapter {
    /**
     * Base behaviour only records the page on the shared AdBase, so later callbacks can report
     * where the ad appeared.
     */
    public void show(String page) {
        ((AdBase)adData).page=page;

    }

    /**
     * Looks up the media and root views by id; if either is missing or of another type, that step
     * is skipped silently.
     */
    public static void setImageWidth(ViewGroup view){
        View imageView=view.findViewById(R.id.ew_nativeAdMedia);
        //第一种情况，设备的长宽比大于图片，以高为基准，计算图片的宽
        //第二种情况，设备的长宽比小于图片，以宽为基准，计算图片的高
        if(DeviceUtils.isTablet(ContextHolder.context)){//平板的情况
            // The 90% bounds leave a margin, so the frame never fills the whole screen.
            float w = AdSize.getWidthPixels() * 0.9F;
            float h = AdSize.getHeightPixels() * 0.9F;
            float ImgW = 480f;
            float ImgH = 800f;
            float ratio = w / h;
            float fitSize;
            // Example: a 1200x1920 tablet gives w=1080 and h=1728, so ratio=0.625, which is above
            // 480/800=0.6. The frame is therefore fitted by height: fitSize=2.16, giving a frame
            // of 1036.8x1728.
            if (ratio > ImgW / (float) ImgH) {//设备的长宽比大于图片，以高为基准，计算图片的宽
                fitSize = h / 800;
            } else {//else 设备的长宽比小于图片，以宽为基准，计算图片的高
                fitSize = w / 480;
            }
            ImgW *= fitSize;
            ImgH *= fitSize;
            float imgRatio = ImgW / ImgH;
            float imgMaxWidth = 1024f;
            float maxRatio = 2048f / 1000;//最大图片尺寸是2048:1000
            // Both sides were scaled by the same factor, so imgRatio stays 0.6, below
            // 2048/1000=2.048. This branch takes fitSize=ImgW/1024, and imgMaxWidth then ends
            // equal to ImgW.
            if(imgRatio>maxRatio){//如果图片比例超出了最大,那么就限制住最大比例
                fitSize=ImgH/500;
            }else{
                //否则就说明开发者的比例在合理范围内,正常以1024宽为基准
                fitSize=ImgW/1024f;
            }
            imgMaxWidth*=fitSize;//同样要调整
            View rootLayout=view.findViewById(R.id.ew_rootLayout);
            // Layout params must match the parent's type; the RelativeLayout case also centres the
            // frame.
            if(rootLayout instanceof  RelativeLayout){
                RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams((int)ImgW,(int)ImgH);
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootLayout.setLayoutParams(rp);
            }
            else  if(rootLayout instanceof  FrameLayout){
                FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams((int)ImgW,(int)ImgH);
                rootLayout.setLayoutParams(fp);
            }
            if(imageView instanceof ImageView){
                ((ImageView)imageView).setMaxWidth((int)imgMaxWidth);
            }
            return ;
        }
        else {//如果不是平板的情况就比较简单了
            if(imageView instanceof ImageView){
                ((ImageView)imageView).setMaxWidth(AdSize.getWidthPixels());
            }
            return ;
        }

    }

}
