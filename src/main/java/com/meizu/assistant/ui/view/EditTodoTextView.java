/*
 * EditText that offers each key event to an optional listener through onKeyPreIme, before the
 * input method receives it.
 */
package com.meizu.assistant.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

//
//          The EditTodoTextView has all the functionalities of previous EditText, but
//          also make the functions: onKeyPreIme
//

@SuppressLint("AppCompatCustomView")
public class EditTodoTextView extends EditText {
  private OnKeyPreImeListener keyPreImeListener;

  public EditTodoTextView(Context context) {
    super(context);
  }

  public EditTodoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EditTodoTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // The listener goes first, and returning true consumes the key and skips the default pre-IME
    // handling. If it returns false, or no listener is set, the key falls through to the
    // superclass.
    return (keyPreImeListener != null && keyPreImeListener.onPreImeKey(this, keyCode, event))
        || super.onKeyPreIme(keyCode, event);
  }

  /**
   * Passing null removes the listener.
   */
  public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
    this.keyPreImeListener = listener;
  }

  public interface OnKeyPreImeListener {
    boolean onPreImeKey(View view, int keyCode, KeyEvent event);
  }
}
