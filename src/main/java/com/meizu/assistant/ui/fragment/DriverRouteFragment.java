package com.meizu.assistant.ui.fragment;

import com.meizu.assistant.ui.activity.AicyHomeAddressSettingActivity;

/**
 * Home and company address settings of the drive-route card: the same page as the assistant's
 * address settings.
 */
public class DriverRouteFragment extends AicyHomeAddressSettingActivity.AddressSettingFragment {
}
