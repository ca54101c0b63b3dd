/*
 * Runs on the UI thread and enables the view exactly when the binder's matcher accepts the
 * source's current value.
 */
package com.galratec.audio.music.speed.changer;

import app.observable.ReadableValue;

/**
 * Runnable to update view enabled state.
 */
class ViewEnabledUpdater implements Runnable {
  private final ViewEnabledBinder binder;
  private final ReadableValue source;

  ViewEnabledUpdater(final ViewEnabledBinder binder, final ReadableValue source) {
    this.binder = binder;
    this.source = source;
  }

  @Override
  public void run() {
    binder.view.setEnabled(binder.matcher.matches(source.getValue()));
  }
}
