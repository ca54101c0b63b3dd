/*
 * Observer that re-evaluates a view's enabled state on each change of the observed value. It posts
 * a ViewEnabledUpdater to the UI thread, which applies the matcher to the value read at run time.
 */
package com.galratec.audio.music.speed.changer;

import android.view.View;

import app.observable.ObserverAdapter;
import app.observable.ReadableValue;

/**
 * Observer to update view enabled state.
 */
class ViewEnabledBinder extends ObserverAdapter {
  final MainActivity activity;
  final View view;
  final MainActivity.ValueMatcher matcher;

  ViewEnabledBinder(final MainActivity activity, final View view, final MainActivity.ValueMatcher matcher) {
    this.activity = activity;
    this.view = view;
    this.matcher = matcher;
  }

  @Override
  public void onValueChanged(final ReadableValue value) {
    activity.runOnUiThread(new ViewEnabledUpdater(this, value));
  }
}
