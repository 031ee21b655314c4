/*
 * Turns a card image URI into a resolved URI from MixedDrawableUri. Each call combines the source
 * image with a fallback drawable and a target size in pixels read from dimension resources. Each
 * method picks its own size and fallback resource. It then passes a final boolean that is true
 * only in getBookmarkCardImageCropped and false in the others.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.net.Uri;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.DrawableUtil;
import com.meizu.assistant.tools.MixedDrawableUri;

/**
 * UI层工具
 */
public class CardImageUtil {

    /**
     * Width and height come from two separate dimension resources, so the bookmark image need not
     * be square. img_place_holder is turned into a resource URI through DrawableUtil and passed as
     * the error image.
     */
    public static Uri getBookmarkCardImage(Context context, Uri imageUri) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.bookmark_card_image_width);
        int height = context.getResources().getDimensionPixelSize(
                R.dimen.bookmark_card_image_height);
        Uri errorUri = Uri.parse(DrawableUtil.resourceUri(context, R.drawable.img_place_holder));
        MixedDrawableUri mixedUri = new MixedDrawableUri(imageUri, errorUri, width, height, false);
        return mixedUri.getResolvedUri();
    }

    /**
     * Reads the same dimension for both sides, so the express icon is requested as a square, with
     * ic_card_express_cp_default as the fallback.
     */
    public static Uri getExpressIconImage(Context context, Uri imageUri) {
        int inSampleWidth = context.getResources().getDimensionPixelSize(
                R.dimen.card_express_icon_size);
        int inSampleHeight = context.getResources().getDimensionPixelSize(
                R.dimen.card_express_icon_size);
        Uri errorUri = Uri.parse(DrawableUtil.resourceUri(context,
                R.drawable.ic_card_express_cp_default));
        MixedDrawableUri expressUri = new MixedDrawableUri(imageUri, errorUri, inSampleWidth,
                inSampleHeight, false);
        return expressUri.getResolvedUri();
    }

    /**
     * Passes null as the error URI, so unlike the other methods no fallback drawable is given. The
     * height copies the width, giving a square size.
     */
    public static Uri getPlaceCardShopIcon(Context context, Uri imageUri) {
        int inSampleWidth = context.getResources().getDimensionPixelSize(
                R.dimen.place_card_shop_icon_size);
        int inSampleHeight = inSampleWidth;
        MixedDrawableUri shopUri = new MixedDrawableUri(imageUri, null, inSampleWidth,
                inSampleHeight, false);
        return shopUri.getResolvedUri();
    }

    /**
     * Uses separate width and height dimensions with reader_backup_img as the fallback.
     */
    public static Uri getReaderPicImage(Context context, Uri imageUri) {
        int inSampleWidth = context.getResources().getDimensionPixelSize(
                R.dimen.reader_pic_width);
        int inSampleHeight = context.getResources().getDimensionPixelSize(
                R.dimen.reader_pic_height);
        Uri errorUri = Uri.parse(DrawableUtil.resourceUri(context, R.drawable.reader_backup_img));
        MixedDrawableUri mixedUri = new MixedDrawableUri(imageUri, errorUri, inSampleWidth,
                inSampleHeight, false);
        return mixedUri.getResolvedUri();
    }
    
    /**
     * Uses the same size and placeholder as getBookmarkCardImage and differs only in passing true
     * as the last MixedDrawableUri constructor argument.
     */
    public static Uri getBookmarkCardImageCropped(Context context, Uri imageUri) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.bookmark_card_image_width);
        int height = context.getResources().getDimensionPixelSize(
                R.dimen.bookmark_card_image_height);
        Uri errorUri = Uri.parse(DrawableUtil.resourceUri(context, R.drawable.img_place_holder));
        MixedDrawableUri mixedUri = new MixedDrawableUri(imageUri, errorUri, width, height, true);
        return mixedUri.getResolvedUri();
    }

}
