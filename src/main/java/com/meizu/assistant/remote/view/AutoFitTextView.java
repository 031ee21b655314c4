/*
 * TextView that RemoteViews can configure. setTextAlign chooses centred or start-aligned text from
 * the length of a string.
 */
package com.meizu.assistant.remote.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class AutoFitTextView extends TextView {
  public AutoFitTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoFitTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public AutoFitTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * The argument is measured, not parsed. Null or anything longer than three characters gives
   * start alignment, so "abc" is centred and "abcd" aligns to the start.
   */
  @RemotableViewMethod public void setTextAlign(String alignment) {
    if (alignment != null && alignment.length() <= 3) {
      setTextAlignment(TEXT_ALIGNMENT_CENTER);
    } else {
      setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
    }
  }
}
