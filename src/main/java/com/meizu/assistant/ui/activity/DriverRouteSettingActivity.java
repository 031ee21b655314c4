/*
 * Hosts the driving-route settings screen: it inflates the layout, places a DriverRouteFragment in
 * its container, and reports page start and page stop events for the page while it is shown.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.ui.fragment.DriverRouteFragment;

/**
 * @Description:驾车路线设置界面
 */
public class DriverRouteSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_route_setting);
        // Using replace rather than add means a re-created activity swaps in a fresh fragment
        // instead of stacking a second one in the same container.
        getFragmentManager().beginTransaction()
                .replace(R.id.driver_route_layout, new DriverRouteFragment(), "DriverRouteSettingActivity")
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageStatics.getInstance().onPageStart("page_card_driver_route");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_card_driver_route");
    }
}
