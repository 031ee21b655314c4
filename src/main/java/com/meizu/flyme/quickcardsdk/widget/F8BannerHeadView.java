/*
 * A LinearLayout that hosts an auto-flinging banner pager of card items. Tapping a page launches a
 * quick app and reports the click, and page scrolling reports exposure of the page's view.
 * bindData builds the adapter and wires the click and page listeners; it also stores the item
 * list, which the page listener reads to map pager positions onto item indices. A finger down
 * pauses auto-flinging and a finger up resumes it. Day/night theming swaps background and alpha
 * between values captured in the constructor and the NightTheme attributes, and release tears
 * everything down and nulls it.
 */
package com.meizu.flyme.quickcardsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.adapter.BannerAdapter;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeView;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeChangeListener;

import flyme.support.v4.view.BannerViewPager;
import flyme.support.v4.view.ViewPager;

import java.util.List;

public class F8BannerHeadView extends LinearLayout implements ThemeChangeListener {
    private BannerViewPager bannerView;
    private BannerAdapter bannerAdapter;
    private List<CardItemModel> cardItems;
    private ThemeBinder themeHelper;
    /**
     * A negative value means no night alpha was configured; onThemeChanged then leaves alpha alone
     * in both modes.
     */
    private float nightAlpha = -1;
    private Drawable dayBackground, nightBackground;
    private float dayAlpha;

    public F8BannerHeadView(Context context) {
        this(context, null);
    }

    public F8BannerHeadView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public F8BannerHeadView(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    public F8BannerHeadView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Captured after the super constructor has applied XML attributes, so these are the values
        // that day mode restores.
        dayBackground = getBackground();
        dayAlpha = getAlpha();

        //parse day/night theme
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.NightTheme);
        // Defaulting to -1 keeps "not set" apart from a real alpha of 0.
        nightAlpha = a.getFloat(R.styleable.NightTheme_nightAlpha, -1);
        nightBackground = a.getDrawable(R.styleable.NightTheme_nightBackground);
        //bind theme
        themeHelper = ThemeBinder.create(this);

        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated with this view as its root, so the pager is found among this
        // view's own children.
        View.inflate(context, R.layout.multi_banner_head_view, this);
        bannerView = (BannerViewPager) findViewById(R.id.activeview_f8_bannerview_viewpager);
        bannerView.setAutoFling(true);
        bannerView.setFocusable(true);
        bannerView.setEnableLayerAni(true);
    }

    /**
     * Each call builds a fresh adapter. The list is stored by reference, not copied, so release
     * later empties the caller's list too.
     */
    public void bindData(final QuickCardModel quickCardModel, List<CardItemModel> cardItems) {
        this.cardItems = cardItems;
        bannerAdapter = new BannerAdapter(getContext(), quickCardModel);
        bannerAdapter.setItems(cardItems);
        bannerView.setBannerAdapter(bannerAdapter);

        bannerAdapter.setClickListener(new BannerAdapter.BannerClickListener<CardItemModel>() {
            @Override
            public void onItemClick(View view, CardItemModel obj, int position) {
                // The item's action URL becomes the deep link, and a cache key derived from the
                // card's place id is the source channel; the item's minimum platform version goes
                // to the launcher.
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(obj.getActionUrl())
                        .sourceChannel(QuickAppUtils.buildCacheKey(getContext(), quickCardModel.getLongPlaceId()))
                        .build();
                QuickAppLauncher.launch(getContext(), obj.getMinPlatformVersion(), request);
                // quickgame icon click
                StatsReporter.getInstance().reportGameIconClick(quickCardModel, obj, position + 1);
            }
        });

        bannerView.setOnPageChangeListener(pageListener);
    }

    public void release() {
        // Stop flinging while bannerView is still set, because stopBanner does nothing once it is
        // null.
        stopBanner();
        if (bannerView != null) {
            bannerView.setOnPageChangeListener(null);
            // The listener is removed both as the single listener and from the listener list,
            // covering either way of registering it.
            bannerView.removeOnPageChangeListener(pageListener);
            bannerView = null;
        }
        if (bannerAdapter != null) {
            bannerAdapter.setClickListener(null);
            bannerAdapter.releaseViews();
            bannerAdapter = null;
        }
        if (cardItems != null) {
            // Clears the same list object passed to bindData.
            cardItems.clear();
            cardItems = null;
        }
        // After release the view cannot be bound again: bindData dereferences bannerView, which is
        // now null.
        pageListener = null;
        themeHelper = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // themeHelper is null only after release, so theme binding is skipped for a released view.
        if (themeHelper != null) {
            themeHelper.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (themeHelper != null) {
            themeHelper.unbind();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The action is not masked, so secondary-pointer events fall through to default; only the
        // first finger down pauses and the last finger up resumes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopBanner();
                break;
            case MotionEvent.ACTION_UP:
                startBanner();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public BannerViewPager getBannerView() {
        return bannerView;
    }

    public void startBanner() {
        if (bannerView != null) {
            bannerView.startAutoFling();
        }
    }

    public void stopBanner() {
        if (bannerView != null) {
            bannerView.stopAutoFling();
        }
    }

    @Override
    public void onThemeChanged(ThemeMode mode) {
        // Day mode restores only what night mode may have changed: the background if a night
        // background exists, and the alpha if a night alpha exists.
        if (ThemeMode.DAY_MODE.equals(mode)) {
            if (nightBackground != null) {
                //day mode and nightBackground is not null
                setBackground(dayBackground);
            }
            if (nightAlpha >= 0) {
                setAlpha(dayAlpha);
            }
        } else {
            if (nightAlpha >= 0) {
                setAlpha(nightAlpha);
            }
            if (nightBackground != null) {
                //night mode and nightBackground is not null
                setBackground(nightBackground);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time
     * bindData registers it.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (bannerView != null && cardItems != null && cardItems.size() > 0) {
                // The modulo maps a pager position back to an item index, e.g. position 7 with 3
                // items gives 2. The view is then found by an Integer tag equal to that index.
                int i = position % cardItems.size();
                View reuseView = bannerView.findViewWithTag(i);
                if (reuseView instanceof ExposeView) {
                    // Called on every onPageScrolled callback, so it fires many times during one
                    // swipe.
                    ExposeHelper.getInstance().reportBannerExposure((ExposeView) reuseView);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
