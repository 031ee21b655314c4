/*
 * Settings screen for the common express card. It shows a tinted example card image, a switch
 * bound to the stored common-express setting, and an entry that opens express account management.
 * A change made by tapping the row or the switch itself is saved to the data service's
 * function-switch settings. The same change then enables or greys out the binding entry.
 */
package com.meizu.assistant.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.util.DeviceUtil;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.common.widget.Switch;

/**
 * @Description:快递卡片设置
 */
public class ExpressSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RelativeLayout switchItemLayout; //开启/关闭layout
    private Switch switchWidget; //开关
    private RelativeLayout bindLayout;

    private ImageView iconView;
    private Drawable cardDrawable;

    private TextView bindTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_setting);
        switchItemLayout = (RelativeLayout) findViewById(R.id.switchItemLayout);
        if (null != switchItemLayout)
            switchItemLayout.setOnClickListener(this);

        bindLayout = (RelativeLayout) findViewById(R.id.bindLayout);
        if (null != bindLayout)
            bindLayout.setOnClickListener(this);

        switchWidget = (Switch) findViewById(R.id.switchWidget);
        if (null != switchWidget) {
            // The stored state is applied before the listener is registered, so loading it does
            // not write the value straight back.
            switchWidget.setChecked(ServiceLocator.getDataService().funSwitchSetting.isCommonExpressEnabled());
            switchWidget.setOnCheckedChangeListener(this);
        }

        bindTitle = (TextView) findViewById(R.id.bind_title);

        initIcon();
    }

    private void initIcon() {
        iconView = (ImageView) findViewById(R.id.icon);

        cardDrawable = getResources().getDrawable(R.drawable.card_example_express);
        DeviceUtil.applyDrawableTint(this, cardDrawable, true);

        iconView.setImageDrawable(cardDrawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switchItemLayout:
                // Tapping anywhere on the row flips the switch; the new checked value is then
                // saved and reflected in the binding entry.
                switchWidget.toggle();
                saveSwitchState(switchWidget.isChecked());
                applyEnabledState(switchWidget.isChecked());
                break;

            case R.id.bindLayout:
                ExpressUtil.openExpressManager(this);
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes coming from switchWidget are handled here.
        if (buttonView == switchWidget) {
            saveSwitchState(isChecked);
            applyEnabledState(isChecked);
        }
    }

    /**
     * 保存开关状态
     */
    private void saveSwitchState(boolean state) {
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_express", state);
    }

    /**
     * 根据开关状态,启用/禁用其余配置项
     */
    private void applyEnabledState(boolean enabled) {
        // A disabled bindLayout no longer delivers clicks, so the express manager cannot be
        // opened; the title colour switches between the enabled and disabled preference colours to
        // match.
        bindLayout.setEnabled(enabled);
        bindTitle.setTextColor(enabled ? getResources().getColor(R.color.prefernce_title_enable_color)
                : getResources().getColor(R.color.prefernce_title_disable_color));
    }
}
