/*
 * Displays one card's detail page built from intent extras and lets the user toggle whether the
 * card is added, then reports the outcome to the caller. onCreate rebuilds a CardItem from the
 * extras, fills in the icon, title, summary and example picture, and inflates one extra settings
 * section chosen by the card key. Each button click flips the item's checked state and the toggled
 * flag. Leaving with back sets an activity result; leaving any other way broadcasts the same
 * extras locally from onStop. The backPressed flag stops both paths from firing for the same exit.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.util.DeviceUtil;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.ui.module.CardItem;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.assistant.ui.view.AutoLoadImageView;

/**
 * This activity shows a card's settings, including big icon, name, summary,
 * example pic(or be blank), a button as whether the card to be add or remove.
 */
public class CommonSettingActivity extends BaseActivity {
    /**
     * Also used as the cache tag for both image views, so onDestroy can clear exactly the images
     * this page loaded.
     */
    private static final String LOG_TAG = "CommonSettingActivity";
    /**
     * Flips on every click, so an even number of clicks leaves it false and no change is reported.
     * It is reset in onStop once the change has been broadcast.
     */
    private boolean toggled;
    /**
     * Set by onBackPressed so that the onStop that follows finish does not also broadcast a change
     * already returned as an activity result.
     */
    private boolean backPressed;
    private CardItem item;
    private Button addButton;
    /**
     * Caller-supplied position, -1 when the extra is missing, echoed back unchanged in the result
     * extras so the caller can find the card again.
     */
    private int itemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_detail);
        setActionBarTitle("");

        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the page closes before any view or item
        // is touched.
        if (intent == null) {
            finish();
            return;
        }
        readIntentExtras(intent);

        // Wrapped context used only to load the example drawable by resource id.
        Context context = com.meizu.flyme.sdk.SdkUtils.wrapContext(this, true, false);
        AutoLoadImageView exampleIcon = (AutoLoadImageView) findViewById(R.id.exampleIcon);
        exampleIcon.setCacheEnable(LOG_TAG);
        assert exampleIcon != null;
        // A resource id takes precedence over the URL; when neither is set the example view keeps
        // whatever the layout gives it.
        if (item.examplePicId != 0) {
            Drawable examplePic = context.getDrawable(item.examplePicId);
            if (DeviceUtil.isDarkMode(this)) {
                DeviceUtil.applyDrawableTint(this, examplePic, true);
            }
            exampleIcon.setImageDrawable(examplePic);
        } else if (item.examplePicUrl != null) {
            exampleIcon.setImageURI(Uri.parse(item.examplePicUrl));
        }

        TextView title = (TextView) findViewById(R.id.title);
        assert title != null;
        // Resource ids win over plain text; items built from text have ids of 0, so the title and
        // summary fall back to the text fields.
        if (item.titleId != 0) {
            title.setText(item.titleId);
        } else {
            title.setText(item.title);
        }
        TextView summary = (TextView) findViewById(R.id.summary);
        assert summary != null;
        if (item.summaryId != 0) {
            summary.setText(item.summaryId);
        } else {
            summary.setText(item.summary);
        }
        addButton = (Button) findViewById(R.id.addButton);
        // The initial look follows the checked extra, which defaults to true when missing, so a
        // missing extra shows the card as added.
        updateAddButton(item.checked);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggled = !toggled;
                // The new state is the inverse of the current one: checked true gives isAdd false,
                // the "to add" style and viewType 3; a second click restores true and viewType 1,
                // and toggled is back to false so nothing is reported.
                boolean isAdd = !item.checked;
                updateAddButton(isAdd);
                item.setChecked(isAdd);
                // These view types are what writeResultExtras sends back: 1 for added, 3 for
                // removed.
                item.viewType = isAdd ? 1 : 3;
            }
        });
        AutoLoadImageView title_icon = (AutoLoadImageView) findViewById(R.id.card_title_icon);
        title_icon.setCacheEnable(LOG_TAG);
        assert title_icon != null;
        if (item.iconId != 0) {
            title_icon.setImageResource(item.iconId);
        } else if (item.iconUrl != null) {
            title_icon.setImageURI(Uri.parse(item.iconUrl));
        }
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        ScrollHelper.attachScrollViewVisibility(scrollView, findViewById(R.id.top_line), -getResources()
                .getDimensionPixelOffset(R.dimen.list_activity_top_space));
        // Must run after readIntentExtras has built the item; a key other than the six handled
        // ones adds no extra section.
        showSettingByKey(item.key);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_setting_detail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A change already broadcast in onStop is not reported again after returning, because
        // onStop clears the toggle flag.
        backPressed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_setting_detail");
        // Only a net change is broadcast; when back was pressed the result has already gone out
        // through setResult.
        if (toggled && !backPressed) {
            Intent result = new Intent("com.meizu.assistant.action.FUN_SWITCH_SETTING_DETAIL_PAGE_CHANGED");
            writeResultExtras(result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            // Clearing the flag keeps a later stop of this same page from sending the same change
            // again.
            toggled = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the images cached under this page's tag by both image views.
        AutoLoadImageView.clearCache(LOG_TAG);
    }

    @Override
    public void onBackPressed() {
        // Must be set before finish so the onStop that follows skips its broadcast.
        backPressed = true;
        // Two clicks leave toggled false, so the caller gets RESULT_CANCELED with no extras; one
        // click gives RESULT_OK with the new state.
        if (toggled) {
            Intent result = new Intent();
            writeResultExtras(result);
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A non-zero titleId selects a resource-backed item (ids for title, summary, icon and example
     * picture); otherwise the text extras and the two URL extras are used. Missing ids default to
     * 0, viewType and position to -1, and checked to true.
     */
    private void readIntentExtras(Intent intent) {
        int titleId = intent.getIntExtra("action.extra.item.titleId", 0);
        int summaryId = intent.getIntExtra("action.extra.item.summaryId", 0);
        String key = intent.getStringExtra("action.extra.item.key");
        int iconId = intent.getIntExtra("action.extra.item.icon", 0);
        int examplePic = intent.getIntExtra("action.extra.item.examplePic", 0);
        String title = intent.getStringExtra("action.extra.item.title");
        String summary = intent.getStringExtra("action.extra.item.summary");
        String icon = intent.getStringExtra("action_extra_item_icon_url");
        String exampleIcon = intent.getStringExtra("action_extra_item_example_pic_url");
        int viewType = intent.getIntExtra("action.extra.item.viewType",
                -1);
        itemPosition = intent.getIntExtra("action.extra.item.position", -1);
        boolean isAdd = intent.getBooleanExtra("action.extra.item.isChecked", true);
        if (titleId != 0) {
            item = CardItem.createFromRes(titleId, summaryId, null, key, iconId, examplePic, viewType, null,
                    isAdd);
        } else {
            item = CardItem.createFromText(title, summary, null, key, viewType, isAdd, icon, exampleIcon);
        }
    }

    /**
     * Uses the same extra names that readIntentExtras reads, so the caller can parse the reply as
     * it built the request; it serves both the activity result and the broadcast.
     */
    private void writeResultExtras(Intent intent) {
        intent.putExtra("action.extra.item.key", item.key);
        intent.putExtra("action.extra.item.position", itemPosition);
        intent.putExtra("action.extra.item.viewType", item.viewType);
        intent.putExtra("action.extra.item.isChecked", item.checked);
    }

    /**
     * True means the card is added: blue text, the "added" label and the selected background;
     * false gives white text, the add prompt and the unselected background.
     */
    private void updateAddButton(boolean isAdd) {
        addButton.setTextColor(getResources().getColor(isAdd ? R.color.text_blue : R.color.white));
        addButton.setText(isAdd ? R.string.card_added : R.string.card_to_add);
        addButton.setBackgroundResource(isAdd ? R.drawable.btn_card_selected
                : R.drawable.btn_card_unselect);
    }

    /**
     * Each case inflates its own ViewStub and wires one button in it to an ActivityJump screen.
     */
    private void showSettingByKey(String key) {
        switch (key) {
            case "key_app_suggestion":
                inflateAppSuggestion();
                break;
            case "key_common_express":
                inflateExpress();
                break;
            case "key_life_traffic_route":
                inflateRoute();
                break;
            case "key_scene_parking":
                inflateParking();
                break;
            case "key_common_bookmark":
                inflateBookmark();
                break;
            case "key_stock_card":
                inflateStock();
                break;
            default:
                break;
        }
    }

    /**
     * A ViewStub can be inflated only once, which holds here because showSettingByKey runs once
     * from onCreate.
     */
    private void inflateAppSuggestion() {
        ViewStub app_suggestion_stub = (ViewStub) findViewById(R.id.app_suggestion_stub);
        assert app_suggestion_stub != null;
        View root = app_suggestion_stub.inflate();
        View manage_app_btn = root.findViewById(R.id.manager_app);
        manage_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.openSuggestionApps(CommonSettingActivity.this);
            }
        });
    }

    /**
     * Opens the express binding screen, passing false to createExpressBindIntent.
     */
    private void inflateExpress() {
        ViewStub express_stub = (ViewStub) findViewById(R.id.express_stub);
        assert express_stub != null;
        View root = express_stub.inflate();
        View express_bind = root.findViewById(R.id.express_bind);
        express_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityJump.createExpressBindIntent(CommonSettingActivity.this, false));
            }
        });
    }

    private void inflateRoute() {
        ViewStub route_stub = (ViewStub) findViewById(R.id.route_stub);
        assert route_stub != null;
        View root = route_stub.inflate();
        View set_address_btn = root.findViewById(R.id.route_set_address);
        set_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.openAicySettingAddress(CommonSettingActivity.this);
            }
        });
    }

    private void inflateParking() {
        ViewStub parking_stub = (ViewStub) findViewById(R.id.parking_stub);
        assert parking_stub != null;
        View root = parking_stub.inflate();
        View set_car_btn = root.findViewById(R.id.parking_set_car);
        set_car_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.openAicyCarInfo(CommonSettingActivity.this);
            }
        });
    }

    private void inflateBookmark() {
        ViewStub bookmark_stub = (ViewStub) findViewById(R.id.bookmark_stub);
        assert bookmark_stub != null;
        View root = bookmark_stub.inflate();
        View know_bookmark_btn = root.findViewById(R.id.know_bookmark);
        know_bookmark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bookmark introduction, passing false.
                ActivityJump.startBookmarkIntroduce(CommonSettingActivity.this, false);
            }
        });
    }

    private void inflateStock() {
        ViewStub stock_stub = (ViewStub) findViewById(R.id.stock_stub);
        assert stock_stub != null;
        View root = stock_stub.inflate();
        View stock_actions_manager = root.findViewById(R.id.tv_stock_manager);
        stock_actions_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityJump.openStockManager(CommonSettingActivity.this);
            }
        });
    }
}
