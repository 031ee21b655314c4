/*
 * Screen for the driving-route home and company addresses. The activity only swaps
 * AddressSettingFragment into its layout and reports page start and stop. The fragment builds its
 * preferences from XML, loads saved addresses on an IO worker and shows them as summaries on the
 * main thread. An auto switch decides whether addresses are chosen automatically, and the address
 * rows are disabled while it is on. Tapping a row starts the address-picker activity with the
 * row's type as request code, and the returned address becomes that row's summary.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.data.RouteSettings;
import com.meizu.common.preference.SwitchPreference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AicyHomeAddressSettingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_route_setting);
		setActionBarTitle(R.string.aicy_set_address);
		FragmentManager fm = this.getFragmentManager();
		Fragment fragment = new AddressSettingFragment();
		// replace() first removes any fragment already in driver_route_layout, including one
		// restored from saved state, then adds the new one.
		fm.beginTransaction().replace(R.id.driver_route_layout, fragment, "AicyHomeAddressSetting").commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		UsageStatics.getInstance().onPageStart("page_aicy_address");
	}

	@Override
	protected void onStop() {
		super.onStop();
		UsageStatics.getInstance().onPageStop("page_aicy_address");
	}

	/**
	 * Static so the framework can re-create it from its class alone after a configuration change.
	 */
	public static class AddressSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
	Preference.OnPreferenceClickListener {

		private SwitchPreference autoPreference;
		private PreferenceScreen homePreference;
		private PreferenceScreen companyPreference;
		private PreferenceScreen locationPreference;
		/**
		 * Set in whichever onAttach overload the platform calls; used for the intents and
		 * broadcasts that need a Context.
		 */
		private Context hostContext;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			this.hostContext = context;
		}

		/**
		 * The Context overload exists only on API 23 and later, so this older overload sets
		 * hostContext on earlier releases too. Both store the same host.
		 */
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.hostContext = activity;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// initPreferences must run first, because the loader's callback writes summaries into
			// the fields it assigns.
			initPreferences();
			loadAddressSummaries();
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ListView listView = (ListView) view.findViewById(android.R.id.list);
			ScrollHelper.attachListViewScroll(listView, getActivity() != null ? getActivity().findViewById(R.id.top_line)
					: null, -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
		}

		private void initPreferences() {
			this.addPreferencesFromResource(R.xml.aicy_address_setting);
			autoPreference = (SwitchPreference) this.findPreference("key_driver_route_address_auto");
			autoPreference.setOnPreferenceChangeListener(this);
			// The checked state comes from FunSwitchSetting, not from the preference's own stored
			// value.
			boolean isAuto = ServiceLocator.getDataService().funSwitchSetting.isDriverRouteAutoAddressEnabled();
			autoPreference.setEnabled(true);
			autoPreference.setChecked(isAuto);

			homePreference = (PreferenceScreen) this.findPreference("key_driver_route_home_address");
			homePreference.setOnPreferenceClickListener(this);
			companyPreference = (PreferenceScreen) this.findPreference("key_driver_route_company_address");
			companyPreference.setOnPreferenceClickListener(this);
			locationPreference = (PreferenceScreen) this.findPreference("key_driver_route_location");
				PreferenceCategory category = (PreferenceCategory) this.findPreference("key_driver_route_category");
				// The location row is removed from its category right away and the field set to
				// null. Every location branch below is therefore skipped, and request code 2 is
				// never issued.
				category.removePreference(locationPreference);
				locationPreference = null;
			setAddressEnabled(!isAuto);
		}

		private void loadAddressSummaries() {
			// just("") only triggers the map. The three reads run on WorkerScheduler.io and fill
			// an array indexed 0 home, 1 destination (company), 2 debug location, matching the
			// picker request codes. Results return on the main thread before any preference is
			// touched.
			Observable.just("").map(new Func1<String, AddressTipBean[]>() {
				@Override
				public AddressTipBean[] call(String input) {
					return new AddressTipBean[] { ServiceLocator.getDataService().dailyWaySetting.getHomeAddress(),
							ServiceLocator.getDataService().dailyWaySetting.getDestAddress(),
							ServiceLocator.getDataService().dailyWaySetting.getDebugCurrentLocation() };
				}
			}).subscribeOn(WorkerScheduler.io).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddressTipBean[]>() {
				@Override
				public void call(AddressTipBean[] addressTipBeen) {
					AddressTipBean homeBean = addressTipBeen[0];
					if (homeBean != null) {
						// The summary is the district followed by the name; a missing address
						// shows the address-setting title instead.
						homePreference.setSummary(homeBean.getDistrict() + homeBean.getName());
					} else {
						homePreference.setSummary(getString(R.string.card_driver_route_address_setting_title));
					}
					AddressTipBean companyBean = addressTipBeen[1];
					if (companyBean != null) {
						companyPreference.setSummary(companyBean.getDistrict() + companyBean.getName());
					} else {
						companyPreference.setSummary(getString(R.string.card_driver_route_address_setting_title));
					}
					if (locationPreference != null) {
						AddressTipBean locationBean = addressTipBeen[2];
						if (locationBean != null) {
							locationPreference.setSummary(locationBean.getDistrict() + locationBean.getName());
						} else {
							locationPreference.setSummary(getString(R.string.card_driver_route_address_setting_title));
						}
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// Load failures are only logged, and the summaries keep their XML defaults.
					Log.w("AicyEntryFragment", "", throwable);
				}
			});
		}

		/**
		 * Address rows can be edited only while automatic address selection is off.
		 */
		private void setAddressEnabled(boolean enable) {
			homePreference.setEnabled(enable);
			companyPreference.setEnabled(enable);
			if (locationPreference != null) {
				locationPreference.setEnabled(enable);
			}
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Log.d("AicyEntryFragment", "onPreferenceClick(). preference: \"" + preference);
			if (preference == homePreference) {
				openAddressPicker(0);
				return true;
			} else if (preference == companyPreference) {
				openAddressPicker(1);
				return true;
			} else if (preference == locationPreference) {
				openAddressPicker(2);
				return true;
			}
			return false;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Only autoPreference registers this listener, so newValue is the switch's Boolean.
			Boolean value = (Boolean) newValue;
			Log.d("AicyEntryFragment", "onPreferenceChange pefer:" + preference + " newValue:" + value);
			if (autoPreference == preference) {
				ServiceLocator.getDataService().funSwitchSetting.setDriverRouteAutoAddress(value);
				// Switching auto either way calls RouteSettings.resetRouteAddress and resets every
				// summary to the placeholder title before broadcasting the new value. Returning
				// true lets the switch keep its new checked state.
				RouteSettings.resetRouteAddress(hostContext);
				setAddressEnabled(!value);
				String summary = getString(R.string.card_driver_route_address_setting_title);
				homePreference.setSummary(summary);
				companyPreference.setSummary(summary);
				if (locationPreference != null) {
					locationPreference.setSummary(summary);
				}
				RouteSettings.sendRouteChangedBroadcast(hostContext, value);
				return true;
			}
			return false;
		}

		private void openAddressPicker(int type) {
			try {
				Intent i = new Intent("com.meizu.assistant.action.CARD_DRIVER_ROUTE_SETTING_ADDRESS");
				i.putExtra("action_extra_address_type", type);
				i.putExtra("app_from", "assistant");
				// The intent is limited to this app's package. A missing handler or any other
				// start failure is swallowed, and the tap then does nothing.
				i.setPackage(hostContext.getPackageName());
				// The address type doubles as request code, so onActivityResult can tell which row
				// to update.
				startActivityForResult(i, type);
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (Activity.RESULT_OK != resultCode) {
				return;
			}
			if (data == null) {
				return;
			}
			String name = data.getStringExtra("action_extra_address_name");
			String district = data.getStringExtra("action_extra_address_district");
			String location = data.getStringExtra("action_extra_address_location");
			AddressTipBean addressTipBean = new AddressTipBean(name, district, location);
			// Only the summary changes here; nothing is saved. An empty district plus name leaves
			// the current summary. Example: requestCode 1 with district "D" and name "N" sets the
			// company summary to "DN".
			String result = addressTipBean.getDistrict() + addressTipBean.getName();
			if (TextUtils.isEmpty(result)) {
				return;
			}
			if (requestCode == 0) {
				homePreference.setSummary(result);
			} else if (1 == requestCode) {
				companyPreference.setSummary(result);
			} else if (2 == requestCode) {
				locationPreference.setSummary(result);
			}
		}
	}
}
