/*
 * Loads a picture from a URL through ImageLoader, cropped to a circle or given rounded corners,
 * and can fade itself by alpha when pressed or disabled. XML attributes give the starting circle
 * flag, corner radius and placeholder. load chooses the circle or rounded path from the flag, and
 * both paths end in loadInto, which hands url, placeholder and a Glide Transformation to the
 * loader. The circle, radius and placeholder fields are shared state: the setters and the load
 * methods overwrite them, so each call shapes the next call to load.
 */
package com.meizu.flyme.quickcardsdk.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.bumptech.glide.load.Transformation;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.image.ImageLoadListener;
import com.meizu.flyme.quickcardsdk.image.ImageLoader;
import com.meizu.flyme.quickcardsdk.image.transform.CircleTransformation;
import com.meizu.flyme.quickcardsdk.image.transform.RoundedCornersTransformation;

public class ThemeGlideImageView extends ThemeImageView {

    private ImageLoader imageLoader;

    /**
     * circle selects the path taken by load. radius is in pixels from glide_round_radius.
     * placeholder is a drawable resource id, 0 when none is declared.
     */
    private boolean circle;
    private int radius;
    private int placeholder;

    private boolean pressEffectEnabled = false;

    /**
     * Alpha values that drawableStateChanged applies while the press effect is on.
     */
    private float pressedAlpha = 0.4f;
    private float disabledAlpha = 0.3f;

    public ThemeGlideImageView(Context context) {
        this(context, null);
    }

    public ThemeGlideImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeGlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlideView);
        circle = a.getBoolean(R.styleable.GlideView_glide_isCircle, false);
        radius = a.getDimensionPixelSize(R.styleable.GlideView_glide_round_radius, 0);
        placeholder = a.getResourceId(R.styleable.GlideView_glide_placeholder, 0);
        a.recycle();
        // The loader is created once here; getImageLoader recreates it lazily only if the field is
        // null.
        initImageLoader();
    }

    /**
     * These setters only record values; nothing reloads until the next load call.
     */
    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.of(this);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.of(this);
        }
        return imageLoader;
    }

    ///////////////////////////////////////////////////////////////////////////
    // XML
    ///////////////////////////////////////////////////////////////////////////

    public void load(String url) {
        // Example: with glide_isCircle true, load(url) goes through loadCircle, loadPlaceholder
        // and loadCircleWithCallback with the stored placeholder and a CircleTransformation.
        // Otherwise loadRounded passes the stored placeholder and radius to a
        // RoundedCornersTransformation.
        if (circle) {
            loadCircle(url);
        } else {
            loadRounded(url);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Round
    ///////////////////////////////////////////////////////////////////////////

    public void loadRounded(String url) {
        loadWithRadius(url, placeholder, radius);
    }

    public void loadWithRadius(String url, @DrawableRes int placeholderId, int rdius) {
        loadWithRadiusAndCallback(url, placeholderId, rdius, null);
    }

    public void loadWithRadiusAndCallback(String url, @DrawableRes int placeholderId, int radius,
                                          ImageLoadListener listener) {
        // Storing the radius makes later load or loadRounded calls reuse it. The circle flag is
        // not cleared here.
        this.radius = radius;
        loadInto(url, placeholderId, new RoundedCornersTransformation(getContext(), this.radius), listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////////////////


    public void loadInto(Object url, @DrawableRes int placeholderId, Transformation<Bitmap> bitmapTransform,
                         ImageLoadListener listener) {
        this.placeholder = placeholderId;
        // url is an Object, so callers may pass more than a String. The listener goes to
        // loadWithListener, and the placeholder and transformation go to loadWithPlaceholder on
        // the object it returns.
        getImageLoader().loadWithListener(url, listener).loadWithPlaceholder(url, this.placeholder, bitmapTransform);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Circle
    ///////////////////////////////////////////////////////////////////////////

    public void loadCircle(String url) {
        loadPlaceholder(url, placeholder);
    }

    public void loadPlaceholder(String url, @DrawableRes int placeHourId) {
        loadCircleWithCallback(url, placeHourId, null);
    }

    public void loadCircleWithCallback(String url, @DrawableRes int placeHourId, ImageLoadListener listener) {
        // Once set, circle makes every later load call take the circle path until setCircle(false)
        // is called.
        circle = true;
        loadInto(url, placeHourId, new CircleTransformation(), listener);
    }

    /**
     * Pressed is checked before disabled, so a pressed disabled view gets 0.4 rather than 0.3. Any
     * other state resets alpha to 1. Nothing happens unless pressEffectEnabled is true, and it
     * starts false.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (pressEffectEnabled) {
            if (isPressed()) {
                setAlpha(pressedAlpha);
            } else if (!isEnabled()){
                setAlpha(disabledAlpha);
            } else {
                setAlpha(1);
            }
        }
    }

}
