/*
 * Shows the user's selected stocks in a list that can be reordered by dragging, and lets them pick
 * a color scheme. Each onResume reads the default color and the selected stocks on an IO thread
 * through RxJavaUtil and hands both to StockManagerAdapter on the main thread. The adapter calls
 * back through CardActionListener: onItemBound starts a drag via ItemTouchHelper and marks the
 * OverScrollLayout as dragging, onRefresh clears that mark, onDismiss opens the color dialog and
 * onError opens a web page. The menu's add item opens the stock search screen.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.meizu.assistant.R;
import com.meizu.assistant.StockSettings;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.adapter.StockManagerAdapter;
import com.meizu.assistant.ui.listener.CardActionListener;
import com.meizu.assistant.ui.listener.ItemMoveCallback;
import flyme.support.v7.widget.OverScrollLayout;

import flyme.support.v7.widget.DefaultItemAnimator;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Manager interface for Stocks
 */
public class StockManagerActivity extends BaseActivity implements CardActionListener {
    private MzRecyclerView stockList;
    private StockManagerAdapter adapter;
    private StockSettings stockManager;
    private OverScrollLayout overScrollLayout;
    /**
     * Index into the stock_color_choice array; 0 until loadStocks reads the stored default, and
     * also changed by the dialog.
     */
    private int colorPlan = 0;
    /**
     * Kept so both a choice and onDestroy can dismiss the dialog; null when none is open.
     */
    private AlertDialog colorDialog;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_manager);

        setTitleText(R.string.stock_manager_title);
        stockManager = ServiceLocator.getDataService().stockSettings;

        initViews();
    }

    private void initViews() {
        overScrollLayout = (OverScrollLayout) findViewById(R.id.scrollContainer);
        stockList = (MzRecyclerView) findViewById(R.id.stock_list);
        stockList.setLayoutManager(new LinearLayoutManager(this));
        stockList.setItemAnimator(new DefaultItemAnimator());
        adapter = new StockManagerAdapter(this, stockList, this);

        // The drag callback is given the adapter so moves made by ItemTouchHelper reach the
        // adapter.
        ItemMoveCallback callback = new ItemMoveCallback(this, adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(stockList);
        ScrollHelper.attachRecyclerPositionVisibility(overScrollLayout, stockList,
                findViewById(R.id.top_line), 0,
                -(getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadStocks();
    }

    private void loadStocks() {
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, List<StockBean>>() {
            @Override
            public List<StockBean> call(Integer integer) {
                // Reading the color on the worker thread alongside the list lets the main-thread
                // step apply both together.
                colorPlan = stockManager.getDefaultColor();
                List<StockBean> stocks = stockManager.getSelectedStocks();
                return stocks;
            }
        }, new Action1<List<StockBean>>() {
            @Override
            public void call(List<StockBean> stocks) {
                if (adapter != null) {
                    // The adapter is set only once data is ready, and setStocks passes the list
                    // and the current color plan in one call.
                    stockList.setAdapter(adapter);
                    adapter.setStocks(stocks, colorPlan);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_search_stock");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_search_stock");
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy closes any open dialog while its window is still
        // attached.
        dismissColorDialog();
        super.onDestroy();
    }

    private void dismissColorDialog() {
        if (colorDialog != null && colorDialog.isShowing()) {
            colorDialog.dismiss();
            colorDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stock_manager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.setting_add) {
            ActivityJump.openStockSearch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onError(String errorMsg) {
        ActivityJump.openStockWeb(this, errorMsg);
    }

    @Override
    public void onItemBound(StockManagerAdapter.StockViewHolder viewHolder, int position) {
        overScrollLayout.setItemInDragState(true);
        // setItemInDragState(true) here is paired with the false set in onRefresh.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onRefresh() {
        overScrollLayout.setItemInDragState(false);
    }

    @Override
    public void onDismiss() {
        showColorDialog();
    }

    private void showColorDialog() {
        // The current plan is pre-checked; picking an entry updates the adapter, persists the
        // choice in StockSettings and closes the dialog.
        colorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.stock_color_plan)
                .setSingleChoiceItems(R.array.stock_color_choice, colorPlan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        colorPlan = which;
                        adapter.setColorMode(colorPlan);
                        stockManager.setDefaultColor(which);
                        dismissColorDialog();
                    }
                }).show();
    }
}
