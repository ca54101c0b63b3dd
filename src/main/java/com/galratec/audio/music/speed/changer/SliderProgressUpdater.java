/*
 * Runs on the UI thread for one change and reads the value when it runs, not when it was posted.
 */
package com.galratec.audio.music.speed.changer;

import android.text.TextUtils;

import app.observable.ReadableValue;

/**
 * Runnable updating slider.
 */
class SliderProgressUpdater implements Runnable {
  private final SliderProgressBinder binder;
  private final ReadableValue source;

  SliderProgressUpdater(final SliderProgressBinder binder, final ReadableValue source) {
    this.binder = binder;
    this.source = source;
  }

  @Override
  public void run() {
    final Object value = this.source.getValue();
    // Progress is set on every run; only the label is skipped when the text matches.
    binder.slider.setProgress(binder.converter.toFloat(value));
    final CharSequence newText = binder.converter.format(value);
    if (TextUtils.equals(newText, binder.text)) {
      return; // don't update if not changed
    }
    // Copied into the binder's own builder because a converter may return a reused buffer, as the
    // position converter does.
    binder.text.setLength(0);
    binder.text.append(newText);
    binder.label.setTextWithAdjustedSize(newText);
  }
}
