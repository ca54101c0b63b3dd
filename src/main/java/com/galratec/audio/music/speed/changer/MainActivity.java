/*
 * Drives the main screen of a tempo and pitch changer around one Player shared by every activity
 * instance. onActivityResult stores a chosen audio Uri in settings. onResume then calls
 * refreshSourceLabel, which either loads the converted WAV backing file into the player or starts
 * a ConvertTask; when that task completes it stores the file and calls refreshSourceLabel again.
 * Buttons, sliders and labels follow the player's observable values through observers kept in
 * mediatorRegistry and detached in onDestroy. Tempo and pitch are saved on pause and restored on
 * resume, and stateLock guards the shared preparation task and source changes.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galratec.classic.msc.R;
import com.galratec.relativeui.views.RelativeSlider;
import com.galratec.relativeui.views.wrapped.RelativeWrappedImageButton;
import com.galratec.relativeui.views.wrapped.RelativeWrappedTextView;
import com.galratec.shared.musicpicker.MusicPickerActivity;

import app.codec.stream.OffsetShortCodec;
import app.ui.toast.ToastErrorReporter;
import app.error.ErrorListener;
import app.observable.CombinedValue;
import app.observable.ObservableValue;
import app.observable.ObserverAdapter;
import app.observable.ReadableValue;
import app.observable.impl.MediatorRegistry;
import app.playback.PlaybackState;
import app.audio.playback.AudioSource;
import app.audio.playback.Player;
import app.audio.playback.WavSource;
import app.export.ExportDialogs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity {

  /**
   * Created once by initPlayer and reused by every later activity instance; each instance
   * only rebinds its error listener and derived values.
   */
  private static volatile Player player;
  /**
   * Static, so a conversion started by one activity instance outlives its recreation. onCreate
   * reattaches its progress to the new instance, and while it is non-null the back button is
   * refused. It is read and written under stateLock.
   */
  private static ConvertTask preparingTask;
  /**
   * Rebuilt by every initPlayer call, so the save button binds to the value built for the current
   * instance.
   */
  private static ReadableValue<Boolean> saveEnabled;
  private static final Object stateLock = new Object();
  /**
   * Static, so an export in progress survives recreation; onCreate calls reattachProgress on each
   * new instance.
   */
  private static ExportDialogs exportHandler = new ExportDialogs();
  /**
   * Static, so across all instances the first picker opening shows no interstitial and each later
   * one does.
   */
  private final static AtomicBoolean pickerOpened = new AtomicBoolean(false);
  /**
   * initPlayer installs this into the shared player, replacing the reporter of any earlier
   * instance.
   */
  private final ErrorListener errorReporter = new ToastErrorReporter(this);
  /**
   * Holds every observer this instance registers on player values; onDestroy detaches them all so
   * the shared player stops updating a destroyed activity's views.
   */
  private final MediatorRegistry mediatorRegistry = new MediatorRegistry();
  private final ActivityResultDispatcher resultDispatcher = new ActivityResultDispatcher();
  /**
   * Shares resultDispatcher, so onActivityResult and onRequestPermissionsResult forward the
   * results of its requests back to it.
   */
  private final StartupController startupController = new StartupController(this, resultDispatcher);
  private final ConvertTask.ConvertListener preparationListener = new ConvertTask.ConvertListener() {
    @Override
    public void onConverted(final Uri source, final File file) {
      onPreparationFinished(source, file);
    }
  };
  /**
   * Guards currentDialog so showDialog tracks only one dialog at a time.
   */
  private final Object dialogLock = new Object();
  private ChangerSettings settings; // changer settings
  private AudioUtils.MappedValue pitchOctaves; // pitch change in octaves: -1..+1
  private Dialog currentDialog = null; // active dialog

  /**
   * Replaces the currently shown dialog with the given one.
   */
  private void showDialog(final Dialog dialog) {
    // A failure while dismissing the old dialog is swallowed so the new dialog is still shown.
    synchronized (dialogLock) {
      try {
        if (currentDialog != null && currentDialog.isShowing()) {
          currentDialog.dismiss();
          currentDialog = null;
        }
      }
      catch (final Throwable ignored) {
      }
      currentDialog = dialog;
      dialog.show();
    }
  }

  /**
   * Executes asynchronous audio format conversion in background.
   */
  private void startPreparation(final Uri original) {
    synchronized (stateLock) {
      // invalidate current source
      player.getSource().setValue(null);
      player.getPosition().setValue(0L);

      // A call made while a task is already pending only clears the task reference and starts no
      // new conversion.
      if (preparingTask != null) {
        preparingTask = null;
        return;
      }

      preparingTask = new ConvertTask(original, this);
      preparingTask.setMessageLookup(new ConvertTask.MessageLookup() {
        @Override
        public String lookup(int channels) {
          // Channel counts 1 and 2 (mono, stereo) give no message; any other count shows the
          // channel-count error.
          switch (channels) {
            case 1:
            case 2:
              return null;
            default:
              return "Only mono or stereo audio is supported. Please try to change channels count.";
          }
        }
      });
      // The progress listener is attached before execute, so it is already in place when the task
      // runs.
      preparingTask.showProgress(this, preparationListener);
      preparingTask.execute();
    }
  }

  /**
   * Called when audio conversion completed.
   */
  private void onPreparationFinished(final Uri original, final File file) {
    synchronized (stateLock) {
      // task completed, clear it
      preparingTask = null;
      // Each new source starts at original tempo and zero pitch change.
      player.getTempo().setValue(1f);
      pitchOctaves.setValue(0f);

      // A null file means conversion produced nothing, so the source Uri is cleared too and the
      // label falls back to <not set>.
      if (file == null) {
        settings.setBackingSource(null);
        settings.setSourceUri(null);
      } else {
        settings.setBackingSource(file);
        settings.setSourceUri(original);
      }
      // With the backing file now recorded, refreshSourceLabel loads it as a WavSource instead of
      // converting again.
      refreshSourceLabel();
    }
  }

  /**
   * Binds view enabled state to a value and sets its click action.
   */
  private <T> void bindEnabledState(final View view, final ReadableValue<T> value, final ValueMatcher<T> matcher,
                                    final Runnable action) {
    // Sets the enabled state once from the current value; ViewEnabledBinder keeps it in step
    // afterwards.
    view.setEnabled(matcher.matches(value.getValue()));
    mediatorRegistry.observe(new ViewEnabledBinder(this, view, matcher), value);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Each click first stops playback and then runs the action, both posted to the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            player.getState().setValue(PlaybackState.STOPPED);
            action.run();
          }
        });
      }
    });
  }

  private void bindPlayButton(final RelativeWrappedImageButton button) {
    final ObservableValue<PlaybackState> state = player.getState();
    button.setImageResource(state.getValue() == PlaybackState.PLAYING ? R.drawable.hx_pause_button
                                                                      : R.drawable.hx_play_button);
    final ObserverAdapter<PlaybackState> observer = new ObserverAdapter<PlaybackState>() {
      @Override
      public void onValueChanged(final ReadableValue<PlaybackState> value) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            button.setImageResource(value.getValue() == PlaybackState.PLAYING ? R.drawable.hx_pause_button
                                                                              : R.drawable.hx_play_button);
          }
        });
      }
    };
    mediatorRegistry.observe(observer, state);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Without a loaded source the click only forces STOPPED, so playback never starts with
        // nothing loaded.
        if (player.getSource().getValue() == null) {
          state.setValue(PlaybackState.STOPPED);
          return;
        }
        // Pausing shows an interstitial through startupController; starting playback does not.
        if (state.getValue() == PlaybackState.PLAYING) {
          state.setValue(PlaybackState.PAUSED);
          startupController.showInterstitial();
        } else {
          state.setValue(PlaybackState.PLAYING);
        }
      }
    });
  }

  private void showMessageDialog(final CharSequence title, final CharSequence message, final Runnable action) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    if (title != null) {
      builder.setTitle(title);
    }
    builder.setMessage(message).setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int id) {
        if (action != null) {
          action.run();
        }
      }
    });
    final AlertDialog alert = builder.create();
    alert.setOwnerActivity(this);
    alert.show();
  }

  private void openUrl(final String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private void bindStopButton(final RelativeWrappedImageButton button) {
    final ObservableValue<PlaybackState> state = player.getState();
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        // Stopping from any other state shows an interstitial; the position is rewound to 0 on
        // every click, even when already stopped.
        if (state.getValue() != PlaybackState.STOPPED) {
          state.setValue(PlaybackState.STOPPED);
          startupController.showInterstitial();
        }
        player.getPosition().setValue(0L);
      }
    });
  }

  /**
   * Initializes pitch control.
   */
  private void bindPitchControl() {
    // fromFloat turns slider progress into octaves and toFloat maps octaves back to slider
    // progress, both through AudioUtils.
    final ValueConverter<Float> pitchConverter = new ValueConverter<Float>() {
      @Override
      public Float fromFloat(float value) {
        return AudioUtils.unitToBipolar(value);
      }

      @Override
      public String format(Float value) {
        return "Pitch Octaves Change: " + AudioUtils.formatSigned(value.floatValue());
      }

      @Override
      public float toFloat(Float value) {
        return AudioUtils.bipolarToUnit(value.floatValue());
      }
    };
    bindSlider(findViewById(R.id.sliderPitch), findViewById(R.id.labelPitch),
               pitchOctaves, pitchConverter);
    findViewById(R.id.imageButtonPitch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog(createPitchDialog());
      }
    });
  }

  /**
   * Initializes position control.
   */
  private void bindPositionControl() {
    final ValueConverter<Long> positionConverter = new ValueConverter<Long>() {
      // format fills this one builder and returns it, so the returned text changes on the next
      // call; synchronized keeps two callers from writing into it at once.
      private final StringBuilder text = new StringBuilder();

      @Override
      public synchronized CharSequence format(final Long value) {
        text.setLength(0);
        AudioUtils.appendProgress(player, text, value);
        return text;
      }

      @Override
      public Long fromFloat(final float value) {
        return AudioUtils.positionForFraction(player, value);
      }

      @Override
      public float toFloat(final Long value) {
        return AudioUtils.progressFraction(player, value);
      }
    };
    bindSlider(findViewById(R.id.sliderTimePosition),
               findViewById(R.id.labelTimePosition), player.getPosition(),
               positionConverter);
  }

  /**
   * Initializes all UI controls.
   */
  private void bindControls() {
    bindPlayButton(findViewById(R.id.imageButtonPlay));
    bindStopButton(findViewById(R.id.imageButtonStop));
    // Source selection is enabled whenever playback is not PLAYING, so both PAUSED and STOPPED
    // allow it.
    bindEnabledState(findViewById(R.id.buttonSelectSource), player.getState(), new ValueMatcher<PlaybackState>() {
      @Override
      public boolean matches(final PlaybackState value) {
        return value != PlaybackState.PLAYING;
      }
    }, new Runnable() {

      @Override
      public void run() {
        // Without storage permission the click does nothing beyond the stop already applied by
        // bindEnabledState.
        if (!startupController.ensureStoragePermission()) {
          return;
        }
        pickSource();
        // The flag is checked after pickSource and set afterwards, so the interstitial appears
        // from the second opening on.
        if (pickerOpened.get()) {
          startupController.showInterstitial();
        }
        pickerOpened.set(true);
      }
    });
    // Save follows saveEnabled, which is true only while not playing and with a source loaded.
    bindEnabledState(findViewById(R.id.imageButtonSave), saveEnabled, new ValueMatcher<Boolean>() {
      @Override
      public boolean matches(final Boolean value) {
        return value;
      }
    }, new Runnable() {
      @Override
      public void run() {
        exportAudio();
      }
    });
    bindPositionControl();
    bindTempoControl();
    bindPitchControl();
  }

  /**
   * Initializes tempo control.
   */
  private void bindTempoControl() {
    final ValueConverter<Float> tempoConverter = new ValueConverter<Float>() {
      @Override
      public Float fromFloat(float value) {
        return AudioUtils.unitToSpeed(value);
      }

      @Override
      public String format(Float value) {
        return "Relative Tempo: " + AudioUtils.formatDecimal(value.floatValue());
      }

      @Override
      public float toFloat(Float value) {
        return AudioUtils.speedToUnit(value);
      }
    };
    bindSlider(findViewById(R.id.sliderTempo), findViewById(R.id.labelTempo),
               player.getTempo(), tempoConverter);
    findViewById(R.id.imageButtonTempo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog(createTempoDialog());
      }
    });
  }

  /**
   * Creates dialog for the pitch change value.
   */
  private Dialog createPitchDialog() {
    // The current octave value seeds the dialog, and -1.0 and 1.0 match the range stated in its
    // text. The format prints 0.5 as +0.50 and -0.5 as -0.50.
    return DetailedValueDialog.createDetailedValueDialog(this, "Pitch Octaves Change", "Range: -1 .. +1, 0 is original pitch.",
                                   new DetailedValueDialog.ValueCallback<Double>() {
      @Override
      public void accept(final Double value) {
        pitchOctaves.setValue((float) value.doubleValue());
      }
    }, new DecimalFormat("+#,##0.00;-#"), 0.1, 0.01, -0.01, -0.1, pitchOctaves.getValue().floatValue(), -1.0, 1.0);
  }

  /**
   * Creates dialog for the tempo value.
   */
  private Dialog createTempoDialog() {
    // Seeds the dialog with the current tempo and bounds it to 0.25..4.0, the range stated in its
    // text; the chosen value goes straight to the player's tempo.
    return DetailedValueDialog.createDetailedValueDialog(this, "Relative Tempo",
                                   "Range: 0.25 .. 4.00, (from 4x slower to 4x faster), 1.00 is original tempo.",
                                   new DetailedValueDialog.ValueCallback<Double>() {
      @Override
      public void accept(final Double value) {
        player.getTempo().setValue((float) value.doubleValue());

      }
    }, new DecimalFormat("0.00"), 0.1, 0.01, -0.01, -0.1, player.getTempo().getValue().floatValue(),
                                   0.25, 4.0);
  }

  /**
   * Initialize singleton player instance.
   */
  private static synchronized void initPlayer(final MainActivity activity) {
    // Only the first call creates the player; later instances reuse it together with its current
    // state.
    if (player == null) {
      player = new Player();
    }
    // Every call points error reporting at the newest activity's toast reporter.
    player.getErrorListener().setValue(activity.errorReporter);

    // expose pitch as octaves
    activity.pitchOctaves = new AudioUtils.MappedValue(player.getPitch());

    // enable saving when not playing and a source is set
    saveEnabled = new CombinedValue<PlaybackState, AudioSource, Boolean>(player.getState(),
                                                                         player.getSource()) {
      @Override
      public Boolean getValue() {
        // Example: PAUSED with a source gives true, PLAYING with a source gives false, and STOPPED
        // with no source gives false.
        return getFirstInput().getValue() != PlaybackState.PLAYING && getSecondInput().getValue() != null;
      }
    };
  }

  /**
   * Restores interface state from persistent storage.
   */
  private void restoreState() {
    // restore or set default settings
    player.getTempo().setValue(settings.getTempo());
    // Pitch goes through the octave wrapper, so its slider and label update through their
    // observers just as tempo does.
    pitchOctaves.setValue(settings.getPitchOctaves());
    // Runs on every resume, reloading the backing WAV file or starting conversion for a newly
    // picked Uri.
    refreshSourceLabel();
  }

  /**
   * Saves interface state to persistent storage.
   */
  private void saveState() {
    // Called from onPause, so values adjusted on screen survive until the next onResume reads them
    // back.
    settings.setTempo(player.getTempo().getValue().floatValue());
    settings.setPitchOctaves(pitchOctaves.getValue().floatValue());
  }

  /**
   * Updates source label.
   */
  private void refreshSourceLabel() {
    RelativeWrappedTextView errorLabel = findViewById(R.id.labelValidationInfo);
    // The validation label is hidden up front and shown again only when loading the source throws.
    errorLabel.setVisibility(View.INVISIBLE);
    RelativeWrappedTextView labelSource = findViewById(R.id.labelSource);
    File backingFile = settings.getBackingSource();
    final Uri uri = settings.getSourceUri();
    // Shown when no source Uri is set; in that case the player's source and position are left
    // untouched.
    String name = "<not set>";
    if (uri != null) {
      name = settings.getSourceName();
      if (name == null) {
        name = uri.toString();
      }
      // Long names keep their last 27 characters after three dots, 30 characters in all; a
      // 40-character name loses its first 13.
      if (name.length() > 30) {
        name = "..." + name.substring(name.length() - 27);
      }
      try {
        if (backingFile != null) {
          // A recorded backing file that no longer exists is treated as missing, which starts
          // conversion again.
          if (!backingFile.exists()) {
            backingFile = null;
          }
        }
        if (backingFile != null) {
          AudioSource newSource = new WavSource(backingFile);
          // 8-bit WAV data is wrapped in OffsetShortCodec before playback; other bit depths are
          // used as read.
          if (newSource.getBitsPerSample() == 8) {
            newSource = new OffsetShortCodec(newSource);
          }
          player.getSource().setValue(newSource);
        } else {
          // Settings are cleared before conversion starts; onPreparationFinished stores the Uri
          // and file again when the task finishes.
          settings.setSourceUri(null);
          settings.setBackingSource(null);
          startPreparation(uri);
        }
      }
      catch (final Throwable e) {
        // Any failure leaves the player without a source and shows the validation label, while the
        // label still shows the source name.
        player.getSource().setValue(null);
        errorLabel.setVisibility(View.VISIBLE);
        e.printStackTrace();
      }

      // Every source change restarts from position 0.
      player.getPosition().setValue(0L);
    }
    labelSource.setTextWithAdjustedSize("Source: " + name);
  }

  /**
   * Shows the info menu.
   */
  private void showInfoMenu() {
    final CharSequence[] items = new CharSequence[] { "Help / Info", "Privacy Policy" };
    final AlertDialog.Builder infoMenu = new AlertDialog.Builder(this);
    infoMenu.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Item 0 shows the usage text from resources as HTML; item 1 opens the privacy policy page
        // for this package.
        switch (which) {
          case 0:
            showMessageDialog(null, Html.fromHtml(getResources().getString(R.string.info_usage)), null);
            break;
          case 1:
            openUrl("http://apps.example/providers_interface/privacy_policy/?android_app_id=" + getPackageName());
            break;
        }
      }
    });
    infoMenu.create().show();
  }

  /**
   * Export converted audio file.
   */
  private void exportAudio() {
    final Uri source = settings.getSourceUri();
    final AudioSource data = player.getSource().getValue();
    // Export needs both the stored Uri and a loaded source; if either is missing, only a toast is
    // shown.
    if (source == null || data == null) {
      Toast.makeText(this, "Nothing to save.", Toast.LENGTH_SHORT).show();
      return;
    }
    showDialog(exportHandler.createDialog(this, "Export", "exportAudioManager", source, player, "Modified "));
  }

  /**
   * Initiate source selection.
   */
  private void pickSource() {
    final Intent intent = new Intent(this, MusicPickerActivity.class);
    // Request code 708 is the one onActivityResult checks to read the picker's answer.
    startActivityForResult(intent, 708);
  }

  /**
   * Binds slider progress to value.
   */
  public <T> void bindSlider(final RelativeSlider view, final RelativeWrappedTextView label,
                             final ObservableValue<T> value, final ValueConverter<T> converter) {
    // Progress and label start from the current value. SliderProgressBinder handles later changes,
    // and SliderChangeListener writes user input back.
    view.setProgress(converter.toFloat(value.getValue()));
    label.setTextWithAdjustedSize(converter.format(value.getValue()));
    mediatorRegistry.observe(new SliderProgressBinder(this, view, converter, label), value);
    // One listener serves all three slider events, so the playback state saved on start is the one
    // restored on end.
    final SliderChangeListener<T> listener = new SliderChangeListener<T>(converter, value);
    view.setOnSliderProgressStartedChangingListner(listener);
    view.setOnSliderProgressChangedListener(listener);
    view.setOnSliderProgressEndedChangingListner(listener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A picked source is only recorded here; conversion starts in refreshSourceLabel when onResume
    // runs after this callback.
    if (resultCode == RESULT_OK && requestCode == 708) {
      final Uri absoluteSourceUri = Uri.parse(data.getStringExtra("absolutepath"));
      String nameFromPicker = data.getStringExtra("sourcename");
      settings.setSourceName(nameFromPicker);
      // Clearing the backing file forces conversion of the new Uri even if an older file exists.
      settings.setBackingSource(null);
      settings.setSourceUri(absoluteSourceUri);
    }
    // Every result, the picker's included, is also forwarded to callbacks registered on the
    // dispatcher.
    resultDispatcher.dispatchActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Leaving is refused while a conversion is pending, checked under the same lock that sets and
    // clears the task.
    synchronized (stateLock) {
      if (preparingTask != null) {
        Toast.makeText(this, "Cannot exit during preparation.", Toast.LENGTH_SHORT).show();
        return;
      }
      super.onBackPressed();
    }
  }

  /**
   * Initialize activity.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the screen on and turns it on when the activity is shown; the volume keys then control
    // the music stream.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                              | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.activity_main);
    startupController.requestStoragePermission();
    // Settings must exist before initPlayer runs, and the pitchOctaves and saveEnabled values
    // created by initPlayer must exist before bindControls binds to them.
    synchronized (stateLock) {
      settings = new ChangerSettings(this);
      initPlayer(this);
      findViewById(R.id.buttonInfo).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showInfoMenu();
        }
      });
      bindControls();
      // A task left over from a destroyed instance shows its progress on this one and is handed
      // this instance's preparationListener.
      if (preparingTask != null) {
        preparingTask.showProgress(this, preparationListener);
      }
    }
    exportHandler.reattachProgress(this);
    findViewById(R.id.buttonSideMenu).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SideMenu.show(MainActivity.this, "com.galratec.audio.music.speed.changer");
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Runs after super so observers registered through mediatorRegistry are detached on teardown.
    mediatorRegistry.detachAll();
  }

  @Override
  public void onPause() {
    super.onPause();
    saveState();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Permission results reach callbacks that startupController registered on the dispatcher.
    resultDispatcher.dispatchPermissionResult(requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    restoreState();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Consent is checked on every start, including returns from the picker.
    startupController.checkConsent();
  }

  /**
   * Handles slider progress change events.
   */
  private final class SliderChangeListener<T> implements RelativeSlider.ProgressChangedListener,
                                                         RelativeSlider.ProgressEndedListener,
                                                         RelativeSlider.ProgressStartedListener {
    private final ValueConverter<T> converter;
    private final ObservableValue<T> value;
    /**
     * Playback state captured when a drag starts; it stays PAUSED until the first start is
     * recorded.
     */
    private PlaybackState savedState = PlaybackState.PAUSED;

    public SliderChangeListener(final ValueConverter<T> converter, final ObservableValue<T> value) {
      this.converter = converter;
      this.value = value;
    }

    @Override
    public synchronized void onProgressEnded(float progress) {
      // Scheduled through runWhenDone like the start handler, so the state saved on start is
      // restored after the drag; a stop made in the meantime is kept.
      player.runWhenDone(new Runnable() {

        @Override
        public void run() {
          if (player.getState().getValue() != PlaybackState.STOPPED) {
            player.getState().setValue(savedState);
          }
        }
      });
    }

    @Override
    public synchronized void onProgressChanged(float progress, boolean fromUser) {
      // Only changes flagged as coming from the user are written into the value; other changes
      // leave it as it is.
      if (fromUser) {
        value.setValue(converter.fromFloat(progress));
      }
    }

    @Override
    public void onProgressStarted(float progress) {
      player.runWhenDone(new Runnable() {

        @Override
        public void run() {
          // Remembers whether playback was running, then pauses it while the user drags.
          savedState = player.getState().getValue();
          player.getState().setValue(PlaybackState.PAUSED);
        }
      });
      // The touch position is applied at once, so a tap without dragging still moves the value.
      value.setValue(converter.fromFloat(progress));
    }
  }

  /**
   * Predicate that decides a view's enabled state from an observed value; bindEnabledState and
   * ViewEnabledBinder use it.
   */
  interface ValueMatcher<T> {
    boolean matches(T value);

  }
}
