/*
 * Preference that is neither selectable nor enabled. It shows a drawable read from its
 * DrawablePreference attributes in the icon ImageView of its own layout, tinting it first when
 * dark mode is on.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.util.DeviceUtil;

public class DrawablePreference extends Preference {

  private Drawable iconDrawable;

  public DrawablePreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DrawablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setSelectable(false);
    setEnabled(false);

    setLayoutResource(R.layout.drawable_preference);

    TypedArray t =
        context.obtainStyledAttributes(attrs, R.styleable.DrawablePreference, defStyleAttr, 0);

    // Index 0 is the first attribute of the DrawablePreference styleable; if that attribute is
    // missing, iconDrawable stays null.
    iconDrawable = t.getDrawable(0);

    t.recycle();

    // The tint is applied once, at construction time.
    if (DeviceUtil.isDarkMode(getContext())) {
      DeviceUtil.applyDrawableTint(getContext(), iconDrawable, true);
    }
  }

  @Override
  public void onBindView(View view) {
    super.onBindView(view);

    ImageView iconView = ((ImageView) view.findViewById(R.id.icon));

    // If the layout has no icon view, or there is no drawable, the icon is left untouched.
    if (iconView != null && this.iconDrawable != null) {
      iconView.setImageDrawable(this.iconDrawable);
    }
  }
}
