/*
 * Observer that keeps one slider and its label in step with an observed value. Each change is
 * posted to the UI thread as a SliderProgressUpdater, which reads the binder's fields. The binder
 * keeps the last label text so the updater can skip label updates whose text has not changed.
 */
package com.galratec.audio.music.speed.changer;

import com.galratec.relativeui.views.RelativeSlider;
import com.galratec.relativeui.views.wrapped.RelativeWrappedTextView;

import app.observable.ObserverAdapter;
import app.observable.ReadableValue;

/**
 * Observer to update slider and label.
 */
class SliderProgressBinder extends ObserverAdapter {
  final MainActivity activity;
  final RelativeSlider slider;
  final ValueConverter converter;
  final RelativeWrappedTextView label;
  final StringBuilder text = new StringBuilder(); // last shown label text

  SliderProgressBinder(final MainActivity activity, final RelativeSlider slider, final ValueConverter converter,
                       final RelativeWrappedTextView label) {
    this.activity = activity;
    this.slider = slider;
    this.converter = converter;
    this.label = label;
  }

  @Override
  public void onValueChanged(final ReadableValue value) {
    activity.runOnUiThread(new SliderProgressUpdater(this, value));
  }
}
