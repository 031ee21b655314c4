/*
 * Abstract activity that forwards each lifecycle callback to one delegate, which the subclass
 * creates. Start-up callbacks run super first and then the delegate. onPause, onStop and onDestroy
 * call the delegate before super, so the delegate sees the activity fully set up and tears down
 * while it is still intact. onDestroy detaches the delegate, and back presses go to the delegate
 * first.
 */
package com.meizu.flyme.media.news.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseNewsActivity extends AppCompatActivity {
    private final ActivityDelegate delegate;

    /**
     * createDelegate runs inside the constructor, before any subclass field initialisers. An
     * implementation must not depend on subclass fields, and it must not return null, or onCreate
     * fails when calling attach.
     */
    public BaseNewsActivity() {
        super();
        delegate = createDelegate();
    }

    @NonNull
    protected abstract ActivityDelegate createDelegate();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.attach(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        delegate.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume(this);
    }

    @Override
    public void onPause() {
        delegate.onPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        delegate.onStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        delegate.detach(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(this, outState);
    }

    /**
     * The delegate restores its state before the base class restores view state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        delegate.onRestoreInstanceState(this, savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (delegate.interceptBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
