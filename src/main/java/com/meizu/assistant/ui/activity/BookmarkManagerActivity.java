/*
 * Shows the bookmark apps in two grids. The four-column grid holds the supported apps that are
 * installed on the device, and the five-column grid holds the whole supported list. onCreate first
 * loads the stored list on the io scheduler and applies it on the main thread. It then asks the
 * server for a fresh list, unless the last pull was within five hours. A successful pull saves the
 * list and the pull time into the shared store, then rebuilds both grids through the same
 * buildState and applyState path.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.GlobalCollectionSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.BookmarkAppInfo;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.BookmarkAppAdapter;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BookmarkManagerActivity extends BaseActivity {

    private GlobalCollectionSetting bookmarkStore;
    private BookmarkAppAdapter selectedAdapter;
    private BookmarkAppAdapter supportAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_collection_setting);
        setTitleRes(R.string.global_collection_title);

        // The adapters must exist before loadBookmarks or the refresh callback can call applyState
        // on them.
        setupRecyclerViews();

        bookmarkStore = ServiceLocator.getDataService().globalCollectionSetting;
        loadBookmarks();

        refreshBookmarkApps();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onPageStop in onStop under the same page name.
        UsageStatics.getInstance().onPageStart("page_bookmark_manager");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_bookmark_manager");
    }

    private void setupRecyclerViews() {
        //added apps
        RecyclerView visibleGrid = (RecyclerView) findViewById(R.id.rv_select_area);
        assert visibleGrid != null;
        visibleGrid.setLayoutManager(new GridLayoutManager(this, 4));
        selectedAdapter = new BookmarkAppAdapter(this, true);
        visibleGrid.setAdapter(selectedAdapter);

        //not added apps
        RecyclerView allGrid = (RecyclerView) findViewById(R.id.rv_support_area);
        assert allGrid != null;
        allGrid.setLayoutManager(new GridLayoutManager(this, 5));
        supportAdapter = new BookmarkAppAdapter(this, false);
        allGrid.setAdapter(supportAdapter);
    }

    private void loadBookmarks() {
        // The empty string only starts the chain. buildState reads storage and checks installed
        // packages, so it runs on the io scheduler, and only applyState runs on the main thread
        // where the adapters are touched.
        Observable.just("")
                .map(new Func1<String, BookmarkState>() {
                    @Override
                    public BookmarkState call(String s) {
                        return buildState();
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<BookmarkState>() {
                            @Override
                            public void call(BookmarkState result) {
                                applyState(result);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed load only logs, so both grids keep whatever they showed
                                // before.
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Fills both grids from one snapshot, so the installed list is always a subset of the
     * supported list from the same read.
     */
    private void applyState(BookmarkState state) {
        selectedAdapter.setApps(state.visibleApps);
        supportAdapter.setApps(state.allApps);
    }

    /**
     * Keeps the input order and drops apps whose package is empty or not present on the device; a
     * null input gives an empty list, not null. For example, supported [A, B, C] with only A and C
     * installed gives [A, C].
     */
    private List<BookmarkAppInfo> filterInstalledApps(List<BookmarkAppInfo> apps) {
        List<BookmarkAppInfo> visibleApps = new ArrayList<>();
        if (apps != null) {
            for (BookmarkAppInfo app : apps) {
                if (isAppInstalled(app.getPkg())) {
                    visibleApps.add(app);
                }
            }
        }
        return visibleApps;
    }

    private boolean isAppInstalled(String pkg) {
        return !TextUtils.isEmpty(pkg) && AppUtil.isAppExist(this, pkg);
    }

    /**
     * allApps is the stored list as returned and may be null, while visibleApps is never null.
     */
    private BookmarkState buildState() {
        BookmarkState state = new BookmarkState();
        state.allApps = bookmarkStore.getSupportedAppList();
        state.visibleApps = filterInstalledApps(state.allApps);
        return state;
    }

    private void refreshBookmarkApps() {
        final long now = System.currentTimeMillis();
        // 18000000 ms is 5 × 60 × 60 × 1000. Math.abs also treats a stored time ahead of the clock
        // as recent. For example, a stored time of 1,000,000 and now at 10,000,000 differ by
        // 9,000,000 ms, which is under the limit, so no request is sent.
        if (Math.abs(now - bookmarkStore.getLastPullTimeInSetting()) <= 18000000) { //5*60*60*1000L; 5 hour
            return;
        }

        RequestManager2.getInstance(getApplicationContext()).getAppBookmarks(
                WorkerScheduler.io,
                new ResponseCallback<List<BookmarkAppInfo>>() {
                    @Override
                    public void onSuccess(int i, List<BookmarkAppInfo> bookmarkApps) {
                        Reporter.report(
                                "BookmarkManagerActivity",
                                "requestBookmarkAppList onSuccess:" + ArrayUtil.joinCollection(bookmarkApps));

                        // The saved time was taken before the request, so the five-hour window
                        // counts from when the pull started.
                        bookmarkStore.setLastPullTimeInSetting(now);
                        bookmarkStore.saveSupportedAppList(bookmarkApps);

                        // buildState is evaluated here, on the thread running the callback, before
                        // just() wraps its result; only applyState is moved to the main thread.
                        Observable.just(buildState())
                                .observeOn(WorkerScheduler.mainThread)
                                .subscribe(new Action1<BookmarkState>() {
                                    @Override
                                    public void call(BookmarkState bookmarkState) {
                                        applyState(bookmarkState);
                                    }
                                });
                    }

                    @Override
                    public void onError(int i, Exception e) {
                        // The pull time is not updated on error, so the next onCreate tries again.
                        Reporter.report("BookmarkManagerActivity", "requestBookmarkAppList onFailed");
                    }
                });
    }

    /**
     * Snapshot carried from the storage read to the main thread.
     */
    private static class BookmarkState {
        List<BookmarkAppInfo> visibleApps;
        List<BookmarkAppInfo> allApps;
    }
}
