/*
 * Hosts a SceneSettingFragment, tagged "SceneSettingActivity", inside the express_scene_layout
 * container of the activity_scene_setting layout.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.fragment.SceneSettingFragment;

/**
 * 快递场景设置页面
 */
public class SceneSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_setting);
        // replace rather than add, so that on recreation the restored fragment in that container
        // is swapped out instead of stacked.
        getFragmentManager().beginTransaction()
                .replace(R.id.express_scene_layout, new SceneSettingFragment(), "SceneSettingActivity")
                .commit();
    }
}
