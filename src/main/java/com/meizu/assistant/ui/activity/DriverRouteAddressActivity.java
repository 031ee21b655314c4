/*
 * Lets the user search for an address and pick one as home, destination or debug location, saving
 * it in the daily-way route settings and returning it as an activity result. onCreate reads the
 * address type, builds the search box and list, and loads the stored address on an IO thread as a
 * suggestion shown while the search box is empty. Typing non-empty text calls requestTips, which
 * asks the core manager for tips and shows them in the list; clearing the text brings the stored
 * suggestion back. City setup through addressManager waits for onCtaAccepted when the CTA dialog
 * must be shown, and onValues repeats requestTips for the last recorded text.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.AddressTipService;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.api.settings.DailyWaySetting;
import com.meizu.assistant.api.settings.SettingManager;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.WindowFlags;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.AddressTipAdapter;
import com.meizu.assistant.ui.data.RouteSettings;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.SearchEditText;

import flyme.support.v7.app.ActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DriverRouteAddressActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AddressTipService.AddressTipCallback,SwitchManager.BoolCallback,LocalDataManager.ValueCallback2,CtaUtil.CtaCallback {

    private static final String LOG_TAG = "DriverRouteAddressActivity";

    private Context context;
    private ListView addressList;
    private SearchEditText searchEdit;
    private ImageView clearIcon;
    /**
     * Filled only by loadNearbyAddresses, which adds at most one entry, and shown whenever the
     * search text is empty.
     */
    private final List<AddressTipBean> addressTips = new ArrayList<>();
    private AddressTipAdapter adapter;
    private LocalDataManager addressManager;
    private EmptyView emptyView;
    private TextView resultTitle;
    /**
     * From the intent, -1 when missing; in onItemClick 0 stores home, 1 destination and 2 the
     * debug location, and any other value stores nothing but still returns the choice.
     */
    private int addressType;

    /**
     * Last text given to requestTips or initCity; onValues reuses it to repeat the query.
     */
    private String cityName;//城市名称
    /**
     * Value from addressManager.formatTime(86400000L), passed as the second argument of
     * requestAddressTips.
     */
    private String cityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowFlags.setDarkStatusBarIcon(this, RouteSettings.isDriveMode(this));
        setContentView(R.layout.activity_address_setting);
        context = this;
        addressManager = ServiceLocator.getReminderManager();
        setupViews();
        setupAdapter();
        loadNearbyAddresses();
        // When the CTA dialog is needed, city setup and the switch listener are deferred to
        // onCtaAccepted; otherwise both happen now with an empty city.
        if(CtaUtil.needShowCtaDialog(this)) {
            DialogUtil.showPermissionDialog(new WeakReference<Activity>(this));
            CtaUtil.addListener(this);
        }else{
            initCity("");
            ServiceLocator.getBookingManager().addSwitchListener(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Focus is requested again once the window exists so the keyboard, forced visible in
        // setupViews, goes to the search box.
        super.onAttachedToWindow();
        if (searchEdit != null) {
            searchEdit.requestFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_aicy_set_address");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_aicy_set_address");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listeners added in onCreate or onCtaAccepted.
        CtaUtil.removeListener(this);
        ServiceLocator.getBookingManager().removeSwitchListener(this);
        addressManager.requestAllValues(this);
        super.onDestroy();
    }

    private void setupAdapter() {
        adapter = new AddressTipAdapter(this, null);
        addressList.setAdapter(adapter);
    }

    /**
     * Must run before setupAdapter, which uses the list view assigned here; updateEmptyView also
     * needs emptyView and addressList set first.
     */
    private void setupViews() {
        Intent intent = getIntent();
        intent.getStringExtra("app_from");
        addressType = intent.getIntExtra("action_extra_address_type", -1);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Every type other than 0, including 1, 2 and -1, gets the company title.
            actionBar.setTitle(getString(addressType == 0 ?
                            R.string.card_driver_route_address_setting_home :
                            R.string.card_driver_route_address_setting_company));
        }

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        addressList = (ListView) findViewById(R.id.address_listview);
        addressList.setOnItemClickListener(this);
        updateEmptyView();
        resultTitle = (TextView) findViewById(R.id.resultTitle);
        resultTitle.setVisibility(View.GONE);

        // Keeps the keyboard shown on entry and resizes the window so the list stays visible above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        searchEdit = (SearchEditText) findViewById(R.id.mc_search_edit);
        searchEdit.setHint(R.string.address_setting_tips);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        clearIcon = (ImageView) findViewById(R.id.mc_search_icon_input_clear);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        updateClearIcon();
        searchEdit.requestFocus();
    }

    /**
     * On an IO thread, reads the stored array for id 1 when addressType is 1 and id 0 otherwise.
     * Element 0 is the full name, element 1 the location, and elements 3 to 4 (length 5) or 3 to 5
     * (length 6) are joined into the district; any other length gives an empty district and
     * nothing is added.
     */
    private void loadNearbyAddresses() {
        Observable.just(context)
                .subscribeOn(WorkerScheduler.io)
                .subscribe(new Action1<Context>() {
                    @Override
                    public void call(Context context) {
                        final int addressId;
                        if (addressType == 0) {
                            addressId = 0;
                        } else if (1 == addressType) {
                            addressId = 1;
                        } else {
                            addressId = 0;
                        }
                        String[] addressArray = ServiceLocator.getReminderManager().getStringArrayById(addressId);
                        if (addressArray != null && addressArray.length > 0) {
                            AssistantLog.debug(LOG_TAG, ArrayUtil.joinArray(addressArray, null, null, ","));
                            AddressTipBean bean = new AddressTipBean();
                            StringBuilder builder = new StringBuilder();
                            if (addressArray.length == 5) {
                                builder.append(TextUtils.isEmpty(addressArray[3]) ? "" : addressArray[3]);
                                builder.append(TextUtils.isEmpty(addressArray[4]) ? "" : addressArray[4]);
                            } else if (addressArray.length == 6) {
                                builder.append(TextUtils.isEmpty(addressArray[3]) ? "" : addressArray[3]);
                                builder.append(TextUtils.isEmpty(addressArray[4]) ? "" : addressArray[4]);
                                builder.append(TextUtils.isEmpty(addressArray[5]) ? "" : addressArray[5]);
                            }
                            String district = builder.toString();
                            String name = addressArray[0];
                            // Returns before either UI post, so the adapter is left unchanged for
                            // an incomplete record.
                            if (TextUtils.isEmpty(name) ||TextUtils.isEmpty(district)) {
                                Log.w(LOG_TAG, "oneMind return invalid location");
                                return;
                            }
                            // Strips the district prefix from the name: district "GuangdongZhuhai"
                            // (15 chars) and name "GuangdongZhuhaiXiangzhou" leave "Xiangzhou".
                            bean.setName(name.substring(district.length()));
                            bean.setDistrict(district);
                            bean.setLocation(addressArray[1]);
                            AssistantLog.debug(LOG_TAG,"bean:"+bean);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addressTips.add(bean);
                                }
                            });
                        }
                        // Both posts come from the same background thread, so the add above
                        // reaches the UI thread before the adapter is refreshed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setTips(addressTips);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(LOG_TAG, "Throwable:" + throwable.getMessage());
                    }
                });
    }

    /**
     * The city is recorded even when empty so onValues can repeat the call. If formatTime yields
     * nothing, a fixed city name is used and the manager is asked for values again and reset. A
     * null tip list hides the list but keeps its space.
     */
    private void requestTips(String city) {
        cityName = city;
        if(TextUtils.isEmpty(city)){
            Log.w(LOG_TAG,"requestTip city is empty");
            return;
        }
        cityCode = addressManager.formatTime(86400000L);
        if(TextUtils.isEmpty(cityCode)) {
            cityCode = "珠海市";
            addressManager.requestValues(this);
            addressManager.reset();
        }
        ServiceLocator.getCoreManager().requestAddressTips(city, cityCode, LOG_TAG,
                new AddressTipService.AddressTipCallback() {
                    @Override
                    public void onAddressTips(List<AddressTipBean> list) {
                        if (list != null) {
                            addressList.setVisibility(View.VISIBLE);
                            adapter.setTips(list);
                            addressList.setDividerHeight(getResources()
                                    .getDimensionPixelSize(R.dimen.card_div_size_1));
                            adapter.notifyDataSetChanged();
                        } else {
                            addressList.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Records the city and, only when formatTime yields a value, asks for values; the reply in
     * onValues then runs requestTips with this city, which returns early when it is empty.
     */
    private void initCity(String city){
        cityName = city;
        cityCode = addressManager.formatTime(86400000L);
        if(TextUtils.isEmpty(cityCode)) {
            return;
        }
        addressManager.requestValues(this);
        addressManager.reset();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AddressTipBean bean = adapter.getTip(position);
        if (bean == null) {
            return;
        }
        // observeOn only moves the empty subscriber, so this map, including the save and finish,
        // runs on the calling UI thread. The stored setting is loaded or created, and only the
        // field for addressType is replaced, so other saved addresses are kept.
        Observable.just(bean).map(new Func1<AddressTipBean, Boolean>() {
            @Override
            public Boolean call(AddressTipBean addressTipBean) {
                DailyWaySetting.DailyWayData data = SettingManager.getInstance(DriverRouteAddressActivity.this)
                        .dailyWaySetting.getSetting();
                if (data == null) {
                    data = new DailyWaySetting.DailyWayData();
                }
                if (addressType == 0) {
                    data.home = addressTipBean;
                } else if (addressType == 1) {
                    data.destAddress = addressTipBean;
                } else if (addressType == 2) {
                    data.debugLocation = addressTipBean;
                }

                RouteSettings.updateRouteAddress(DriverRouteAddressActivity.this, data);
                returnAddress(addressTipBean);
                return true;
            }
        }).observeOn(WorkerScheduler.io).subscribe();
    }

    /**
     * Hands back name, district and location under three extras with RESULT_OK and closes the
     * page.
     */
    private void returnAddress(AddressTipBean bean) {
        Intent intent = new Intent();
        intent.putExtra("action_extra_address_name", bean.getName());
        intent.putExtra("action_extra_address_district", bean.getDistrict());
        intent.putExtra("action_extra_address_location", bean.getLocation());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Offline, only the empty view is refreshed and no query is sent. Non-empty text hides the
        // suggestion title and queries tips; empty text shows the stored suggestion with its
        // title, or clears the list when there is none.
        @Override
        public void afterTextChanged(Editable s) {
            updateClearIcon();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                updateEmptyView();
                return;
            }
            String cityName = s.toString();
            if (!TextUtils.isEmpty(cityName)) {
                if (resultTitle != null) {
                    resultTitle.setVisibility(View.GONE);
                }
                requestTips(cityName);
            } else {
                if (addressTips == null || addressTips.size() <= 0) {
                    adapter.setTips(null);
                    adapter.notifyDataSetChanged();
                    return;
                }
                if (resultTitle != null) {
                    resultTitle.setVisibility(View.VISIBLE);
                }
                adapter.setTips(addressTips);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAddressTips(List<AddressTipBean> tips) {
        adapter.setTips(tips);
    }

    /**
     * The empty view is shown exactly when the network is unavailable, and the list is hidden in
     * that case.
     */
    private void updateEmptyView() {
        if (NetworkUtils.isNetworkAvailable(DriverRouteAddressActivity.this)) {
            emptyView.setVisibility(View.GONE);
            addressList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            addressList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBoolChanged(boolean arg) {
        updateEmptyView();
    }

    /**
     * setText("") also fires the text watcher, which restores suggestions itself; this method then
     * hides the clear icon fully with GONE, where updateClearIcon uses INVISIBLE.
     */
    private void clearSearch() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        if (clearIcon != null) {
            clearIcon.setVisibility(View.GONE);
        }
        if (addressTips.size() > 0) {
            addressList.setVisibility(View.VISIBLE);
            adapter.setTips(addressTips);
            adapter.notifyDataSetChanged();
        } else {
            addressList.setVisibility(View.INVISIBLE);
        }
    }

    private void updateClearIcon() {
        if (clearIcon != null) {
            // INVISIBLE keeps the icon's space, so the search field does not shift while typing.
            clearIcon.setVisibility(TextUtils.isEmpty(searchEdit.getText()) ? View.INVISIBLE
                    : View.VISIBLE);
        }
    }

    @Override
    public void onValues(String[] values) {
        addressManager.requestAllValues(this);
        requestTips(cityName);
    }

    @Override
    public void onCtaAccepted() {
        initCity("");
        ServiceLocator.getBookingManager().addSwitchListener(this);
    }
}
