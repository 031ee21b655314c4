/*
 * Reuses the scene switch page and swaps only the preference screen it loads.
 */
package com.meizu.assistant.ui.fragment;

import com.meizu.assistant.R;

/**
 * Switch of the todo card: the scene page's switches with the todo card's preference.
 */
public class TodoSettingFragment extends SceneSettingFragment {
    @Override
    protected int preferences() {
        return R.xml.todo_setting;
    }
}
