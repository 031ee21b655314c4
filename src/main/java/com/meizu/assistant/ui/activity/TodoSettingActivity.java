package com.meizu.assistant.ui.activity;

import android.os.Bundle;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.fragment.TodoSettingFragment;

/**
 * 待办事项设置页
 */
public class TodoSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_setting);
        // replace rather than add, so a recreated activity swaps the restored fragment in that
        // container instead of stacking a second copy.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_root_layout, new TodoSettingFragment(), "TodoSettingActivity")
                .commit();
    }
}
