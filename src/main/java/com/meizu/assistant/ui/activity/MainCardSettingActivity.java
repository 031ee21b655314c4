/*
 * Shows the card settings screen: a list of cards, grouped as added, not added or fixed, that the
 * user can reorder by dragging and switch on or off. constructData builds the rows on a worker
 * thread from the saved card order and the per-card switch settings, and loadData hands them to
 * CenterSettingAdapter on the main thread. Scrolling the outer OverScrollLayout moves the two
 * header images, and scrolling the list fades the action bar background and title. Switch changes
 * reach the adapter through a local broadcast straight away, or through an activity result that is
 * held until onResume.
 */
package com.meizu.assistant.ui.activity;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.TemplateCardBean;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.StatusBarHelper;
import com.meizu.assistant.ui.adapter.CenterSettingAdapter;
import com.meizu.assistant.ui.card2.CardControlManager;
import com.meizu.assistant.ui.listener.DragStateListener;
import com.meizu.assistant.ui.listener.ItemMoveListener;
import com.meizu.assistant.ui.module.CardItem;
import com.meizu.assistant.ui.module.SettingItem;
import com.meizu.assistant.ui.util.LauncherSupportManager;
import com.meizu.assistant.ui.util.SoftInputUtil;
import flyme.support.v7.widget.OverScrollLayout;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.RecyclerView.ViewHolder;
import flyme.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Acts as the adapter's DragStateListener, so the adapter's drag callbacks start drags on the
 * shared ItemTouchHelper.
 */
public class MainCardSettingActivity extends BaseActivity implements DragStateListener {

    private static final String TAG = "MainCardSettingActivity";

    private CenterSettingAdapter adapter;

    private Handler handler;
    private MzRecyclerView recyclerView;
    private OverScrollLayout scrollContainer;
    private ItemTouchHelper itemTouchHelper;

    private View userCenterBgImage;
    private View userCenterBgImageBack;
    /**
     * Set from the back image's layout margin in initViews and overwritten with minus 100dp in
     * initActionBar, so whichever runs later sets the base offset used by updateHeaderOffset.
     */
    private int backImageTopMargin;

    /***sub title***/
    private int titleScrollThreshold;
    private ColorDrawable actionBarBackground;
    private ActionBar actionBar;
    private TextView titleView;

    /**
     * Records which way the title last faded, so a fade animation starts only when the scroll
     * distance crosses titleScrollThreshold and not on every scroll event.
     */
    private boolean titleVisible;
    private TimeInterpolator interpolator;

    private LinearLayoutManager layoutManager;

    private boolean resumed = true;

    /**
     * Result intent from request code 10, kept by onActivityResult until the next onResume applies
     * it to the adapter.
     */
    private Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared easing curve for the 160 ms title fade-in and fade-out animators in
        // updateTitleAlpha.
        interpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
        handler = new Handler();
        StatusBarHelper.applyTransparentStatusBar(this, getWindow());
        setContentView(R.layout.activity_main_card_setting);
        initViews();
        loadData();
        registerSwitchReceiver();
    }

    private void initViews() {
        userCenterBgImage = findViewById(R.id.user_center_bg_image);
        userCenterBgImageBack = findViewById(R.id.user_center_bg_image_back);
        assert userCenterBgImageBack != null;
        // The back image's initial top margin from the layout becomes the base that negative and
        // positive scroll offsets are added to.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userCenterBgImageBack.getLayoutParams();
        backImageTopMargin = params.topMargin;
        recyclerView = (MzRecyclerView) findViewById(R.id.recycleView);

        assert recyclerView != null;
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CenterSettingAdapter(this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setEnableDragSelection(true);
        ItemDragCallback callback = new ItemDragCallback(this, adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        scrollContainer = (OverScrollLayout) findViewById(R.id.scrollContainer);
        // View.OnScrollChangeListener exists only from API 23, so on older releases the header
        // images do not follow the container's scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollContainer.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateHeaderOffset(scrollY);
                }
            });
        }
        // The title and bar fade depend on the list's own scroll position, which updateTitleAlpha
        // reads from layoutManager rather than from dx and dy.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTitleAlpha();
            }
        });

    }

    /**
     * Starts with a fully transparent white bar background and a title at text alpha 0, so nothing
     * covers the header image until updateTitleAlpha raises the alpha on scroll.
     */
    @Override
    protected void initActionBar() {
        this.backImageTopMargin = -getResources().getDimensionPixelOffset(R.dimen.common_100dp);
        this.titleScrollThreshold = getResources().getDimensionPixelOffset(R.dimen.common_68dp);
        actionBarBackground = new ColorDrawable(Color.WHITE);
        actionBarBackground.setAlpha(0);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View view = LayoutInflater.from(this).inflate(R.layout.personal_actionbar_customview, null);
            actionBar.setCustomView(view);
            actionBar.setBackgroundDrawable(actionBarBackground);

            titleView = (TextView) view.findViewById(R.id.title);
            titleView.setTextColor(titleView.getTextColors().withAlpha(0));
        }

    }

    /**
     * Maps scroll distance to an alpha from 0 to 255: with a 204 px threshold, a first row whose
     * top is at -102 gives 102*255/204 = 127. Once the first row has scrolled out, distance is
     * threshold+1, so alpha clamps to 255.
     */
    @SuppressLint("Range")
    private void updateTitleAlpha() {
        int pos = layoutManager.findFirstVisibleItemPosition();
        int size = layoutManager.getItemCount();
        int distance = 0;
        if (pos == 0 && size > 0) {
            View view = layoutManager.findViewByPosition(0);
            if (view != null) {
                // getTop is negative once the first row scrolls up, so its absolute value is the
                // distance scrolled, e.g. a top of -50 gives 50.
                distance = Math.abs(view.getTop());
            }
        } else if (pos > 0 && size > 0) {
            distance = titleScrollThreshold + 1;
        }
        int alpha = distance <= 0 ? 0 : (int) (distance * 255 / titleScrollThreshold);
        alpha = (alpha >= 255) ? 255 : alpha;
        //设置 设置页面顶部的actionBar的背景颜色
        if (actionBar != null) {
            // At full opacity the plain colour drawable is swapped for a white title bar drawable
            // that has a bottom divider; below that the shared ColorDrawable is reused with the
            // new alpha.
            if (alpha == 255) {
                actionBar.setBackgroundDrawable(getDrawable(R.drawable.mz_titlebar_background_bottom_divide_white));
            } else {
                actionBarBackground.setAlpha(alpha);
                actionBar.setBackgroundDrawable(actionBarBackground);
            }
        }
        //设置背景图片透明度
        userCenterBgImage.setAlpha(255 - alpha);
        userCenterBgImageBack.setAlpha(255 - alpha);
        // Fades the title in over 160 ms once the distance reaches the threshold and back out
        // below it; titleVisible is flipped first so repeated scroll events don't start the
        // animator twice.
        if (distance >= titleScrollThreshold) {
            if (!titleVisible) {
                titleVisible = true;
                ValueAnimator animator = ValueAnimator.ofInt(0, 255);
                animator.setInterpolator(interpolator);
                animator.setDuration(160);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        titleView.setTextColor(titleView.getTextColors().withAlpha((Integer)animation.getAnimatedValue()));
                    }
                });
                animator.start();
            }

        } else {
            if (titleVisible) {
                titleVisible = false;
                ValueAnimator animator = ValueAnimator.ofInt(255, 0);
                animator.setInterpolator(interpolator);
                animator.setDuration(160);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        titleView.setTextColor(titleView.getTextColors().withAlpha((Integer)animation.getAnimatedValue()));
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Moves the front image up one pixel per pixel scrolled. On overscroll (negative scrollY) it
     * moves down at 0.625 of the pull, e.g. -80 gives a top margin of 50.
     */
    private void updateHeaderOffset(int scrollY) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) userCenterBgImage.getLayoutParams();
        if (scrollY >= 0) {
            layoutParams.topMargin = -scrollY;
        } else {
            layoutParams.topMargin = -((int) (scrollY * 0.625f));
        }
        userCenterBgImage.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) userCenterBgImageBack.getLayoutParams();

        // The back image follows the same scroll from its base offset. A pull of -80 with a base
        // of -300 gives (int)(41.6 - 300) = -258, so it moves slower than the front image.
        if (scrollY >= 0) {
            layoutParams2.topMargin = -scrollY + backImageTopMargin;
        } else {
            //slow upper_anim
            layoutParams2.topMargin = (int) (scrollY * -0.52f + backImageTopMargin);
        }
        // The margin is clamped at zero, so a long pull never pushes the back image below its
        // container's top edge.
        if (layoutParams2.topMargin > 0) {
            layoutParams2.topMargin = 0;
        }
        userCenterBgImageBack.setLayoutParams(layoutParams2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Applies any switch result saved by onActivityResult and then clears it so it runs only
        // once; a null intent is ignored by handleSwitchIntent.
        handleSwitchIntent(pendingIntent);
        pendingIntent = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_personal_center");
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_personal_center");
    }

    @Override
    protected void onDestroy() {
        AssistantLog.debug(TAG, "onDestroy");
        // Drops queued handler work and the local broadcast registration made in onCreate before
        // releasing the adapter, so no switch event reaches a released adapter.
        handler.removeCallbacksAndMessages(null);
        unregisterSwitchReceiver();
        adapter.release();
        SoftInputUtil.initRemote(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false leaves the menu without the settings entry whenever
        // LauncherSupportManager reports support.
        if (LauncherSupportManager.getInstance(getApplication()).isSupported()) {
            return false;
        }
        getMenuInflater().inflate(R.menu.main_setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        final int id = menuItem.getItemId();
        switch (id){
            case R.id.setting_entry:
                ActivityJump.startVoiceSettings(this);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Puts the container into drag state and starts the drag on the ItemTouchHelper; this is the
     * only way a drag begins, because ItemDragCallback turns off long-press dragging.
     */
    @Override
    public void onDragEnded(ViewHolder viewHolder) {
        scrollContainer.setItemInDragState(true);
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDragStarted() {
        scrollContainer.setItemInDragState(false);
    }

    /**
     * Builds the rows on the WorkerScheduler.singleQuick thread and calls adapter.setData on the
     * main thread; on an error the failure is only logged and setData is not called.
     */
    private void loadData() {
        Observable.just("").map(new Func1<String, DataHolder>() {
            @Override
            public DataHolder call(String s) {
                return constructData();
            }
        }).subscribeOn(WorkerScheduler.singleQuick).observeOn(WorkerScheduler.mainThread).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                AssistantLog.debug(TAG, "call set Data");
                DataHolder dataHolder = (DataHolder) o;
                adapter.setData(dataHolder.items, dataHolder.addedItemSize, dataHolder.unAddedItemSize);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                Log.w(TAG, "call error:", t);
            }
        });
    }

    /**
     * The list starts with one top row. It then walks the card keys in the order
     * CardControlManager returns, keeping each key that matches an entry in SettingItem.cards, and
     * turns each kept entry into a row under its group header.
     */
    private DataHolder constructData() {
        Log.d(TAG, "constructData");
        List<CardItem> allCardItems = new ArrayList<CardItem>();
        allCardItems.add(CardItem.createTopItem());

        List<SettingItem> sortedSettingItems = new ArrayList<SettingItem>();
        // Keys in the saved order with no matching SettingItem are dropped, and cards absent from
        // the order never appear.
        final List<String> sortedCardKeys = CardControlManager.getInstance(getApplication()).getCardOrder();
        for (int i = 0; i < sortedCardKeys.size(); i++) {
            String key = sortedCardKeys.get(i);
            for (int j = 0; j < SettingItem.cards.length; j++) {
                final SettingItem item = SettingItem.cards[j];
                if (TextUtils.equals(key, item.key)) {
                    sortedSettingItems.add(item);
                    break;
                }
            }
        }
        FunSwitchSetting paging = ServiceLocator.getDataService().funSwitchSetting;
        boolean hasAdded = false;
        boolean hasUnAdded = false;
        boolean hasFixed = false;
        int addedItemSize = 0;
        int unAddedItemSize = 0;
        for (int i = 0; i < sortedSettingItems.size(); i++) {

            SettingItem item = sortedSettingItems.get(i);
            int viewType;
            boolean installation;
            // View type 4 marks fixed items, 1 enabled cards and 3 disabled cards. A third-party
            // card whose app package is not installed gets no row at all.
            if (item.isFixedItem) {
                installation = true;
                viewType = 4;
            } else {
                if (!item.isThirdApp) {
                    installation = true;
                    viewType = 1;
                } else {
                    installation = AppUtil.isAppExist(this, item.cardAppPkg);
                    if (!installation) {
                        continue;
                    }
                    viewType = 1;
                }
            }

            // A row counts as enabled only if its switch in FunSwitchSetting is on. A fixed item
            // keeps type 4 even when its switch is off.
            boolean enabled = installation && paging.isEnabled(item.key);
            if (1 == viewType && !enabled){
                viewType = 3;
            }

            TemplateCardBean templateCardBean = null;
            if("key_template_card".equals(item.key)){
                // The template row, and with it its header and count, is omitted when no template
                // info is available.
                templateCardBean = CardServerConfigKey.getTemplateCardInfo();
                if(templateCardBean == null){
                    continue;
                }
            }

            // Each group header (7 added, 8 not added, 9 fixed) is added once, before the first
            // row of its kind. For the order A on, B off, C on, the rows are top, 7, A, 8, B, C,
            // so C stays below header 8.
            if(enabled && !hasAdded && viewType == 1){
                allCardItems.add(CardItem.createHeader(7));
                hasAdded = true;
            }
            else if(!enabled && !hasUnAdded && viewType == 3){
                allCardItems.add(CardItem.createHeader(8));
                hasUnAdded = true;
            }
            else if(item.isFixedItem && !hasFixed){
                allCardItems.add(CardItem.createHeader(9));
                hasFixed = true;
            }

            // Only types 1 and 3 are counted, so fixed items are left out of the sizes passed to
            // setData.
            if(1 == viewType){
                addedItemSize ++;
            }
            else if(3 == viewType){
                unAddedItemSize ++;
            }

            CardItem cardItem;
            // Template rows take their title, summary and image URLs from the server-provided
            // TemplateCardBean; other rows use the resource ids stored on the SettingItem.
            if("key_template_card".equals(item.key)){
                //template card
                cardItem = CardItem.createTemplateItem(templateCardBean.title,templateCardBean.summary,new Intent(item.intentAction),item.key,viewType,
                        enabled, templateCardBean.iconUrl,templateCardBean.exampleUrl);
            }
            else{
                cardItem = CardItem.createSettingItem(item.titleRes,item.summaryRes,new Intent(item.intentAction),item.key,item.iconRes,
                        item.exampleIconRes,viewType,item.cardAppPkg,enabled);
            }

            allCardItems.add(cardItem);
        }

        DataHolder holder = new DataHolder();
        holder.items = allCardItems;
        holder.addedItemSize = addedItemSize;
        holder.unAddedItemSize = unAddedItemSize;
        Reporter.report(TAG, "holder:" + holder);
        return holder;
    }


    /**
     * Drag-only ItemTouchHelper callback: swiping and long-press dragging are both off, so items
     * move only after onDragEnded calls startDrag, and each move is reported to the adapter as an
     * ItemMoveListener.
     */
    class ItemDragCallback extends ItemTouchHelper.Callback {

        private Context context;

        private ItemMoveListener listener;

        public ItemDragCallback(Context context, ItemMoveListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        /**
         * View types above 2 return no flags, so headers and disabled and fixed rows can't be
         * picked up. The values follow ItemTouchHelper's UP=1, DOWN=2, LEFT=4, RIGHT=8: a vertical
         * list (orientation 1) drags with 3 (up and down), a grid with all four directions, and
         * any other manager returns 0.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            if(viewHolder.getItemViewType() > 2){
                return 0;
            }
            final int dragFlags;
            final int swipeFlags;
            int move = 0;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                move = makeMovementFlags(15, 0);
            } else if (manager instanceof LinearLayoutManager) {
                int orientation = ((LinearLayoutManager) manager).getOrientation();
                if (orientation == 1) {
                    dragFlags = 3;
                    swipeFlags = 12;
                } else {
                    dragFlags = 12;
                    swipeFlags = 3;
                }

                move = makeMovementFlags(dragFlags, swipeFlags);
            }

            return move;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Refuses any target above view type 2, so a dragged card can't cross into a header,
            // disabled or fixed row. Accepted moves pass both adapter positions to the listener,
            // which reorders the data.
            if(target.getItemViewType() > 2){
                return false;
            }
            int fromPos = viewHolder.getAdapterPosition();
            int targetPos = target.getAdapterPosition();
            this.listener.onItemMove(fromPos, targetPos);
            return true;
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // State 2 is ItemTouchHelper's drag state; the lifted row gets the popup background at
            // alpha 230 of 255 so it stands out while moving.
            if (2 == actionState) {
                Drawable bgDrawable = viewHolder.itemView.getResources().getDrawable(R.drawable.mz_popup_bg_light);
                bgDrawable.setAlpha(230);
                viewHolder.itemView.setBackground(bgDrawable);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Restores the transparent background and zero padding set for dragging, then tells
            // the listener the drag is over.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundResource(R.color.transparent);
            viewHolder.itemView.setPadding(0, 0, 0, 0);
            listener.onItemClear(viewHolder);
        }

        /**
         * Logs the autoscroll inputs and keeps the default speed curve for dragging past the
         * list's edge.
         */
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            Reporter.report(TAG, "viewSize:"+viewSize+","+viewSizeOutOfBounds+","+totalSize+","+msSinceStartScroll);
            return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. Request 10 is deferred to onResume,
        // and 3431 is passed to FlymeAccountManager for account authorisation.
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode){
                case 10:
                    pendingIntent = data;
                    break;

                case 3431:
                    FlymeAccountManager.handleAuthResult(this, requestCode, resultCode, data);
                    break;

                default:
                    break;
            }
        }
    }

    private void registerSwitchReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.assistant.action.FUN_SWITCH_SETTING_DETAIL_PAGE_CHANGED");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(switchReceiver, intentFilter);
    }

    private void unregisterSwitchReceiver(){
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(switchReceiver);
    }

    /**
     * Switch changes sent as local broadcasts are applied at once, unlike activity results, which
     * wait for onResume.
     */
    private final BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           if(intent == null || intent.getAction() == null){
               return;
           }
            Log.d(TAG, "intent:" + intent.getAction());
            switch (intent.getAction()){
                case "com.meizu.assistant.action.FUN_SWITCH_SETTING_DETAIL_PAGE_CHANGED":
                    handleSwitchIntent(intent);
                    break;
            }
        }
    };

    /**
     * Reads the switch state, row position and view type from the extras, falling back to false,
     * -1 and 0, and passes them to the adapter's onSwitchChanged.
     */
    private void handleSwitchIntent(Intent intent){
        if(intent == null) return;
        boolean checked = intent.getBooleanExtra("action.extra.item.isChecked",false);
        int position = intent.getIntExtra("action.extra.item.position",-1);
        int viewType = intent.getIntExtra("action.extra.item.viewType",0);
        adapter.onSwitchChanged(checked, position, viewType);
    }

    /**
     * Carries the built rows and the added and not-added counts from the worker thread to the main
     * thread in one object; toString feeds the Reporter log in constructData.
     */
    private final class DataHolder {

        public List<CardItem> items;

        public int addedItemSize;

        public int unAddedItemSize;

        @Override
        public String toString() {
            return "DataHolder{" +
                    "items=" + ArrayUtil.joinCollection(items) +
                    ", addedItemSize=" + addedItemSize +
                    ", unAddedItemSize=" + unAddedItemSize +
                    '}';
        }
    }
}
