/*
 * Loads image URLs into ImageViews through Glide with a shared placeholder, and clears Glide's
 * memory and disk caches.
 */
package com.meizu.flyme.media.news.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meizu.flyme.media.news.lite.R;

public class ImageLoader {
    public static RequestOptions placeholderOptions;
    /**
     * Built on first use and reused for every later load.
     */
    public static RequestOptions getPlaceholderOptions(){
        if(placeholderOptions==null){
            placeholderOptions = new RequestOptions().placeholder(R.color.news_lite_color_placeholder);
        }
        return placeholderOptions;
    }

    public static void loadImage(String url, ImageView mImageView, Context context){
        Glide.with(context)
                .applyDefaultRequestOptions(getPlaceholderOptions())
                .load(url)
                .into(mImageView);
    }

    public static void cycleRequests(Context context){
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so this method
        // must be called from the main thread.
        Glide.get(context).clearMemory();
        // The second step runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }
}
