package com.galratec.audio.music.speed.changer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (README): Robolectric builds MainActivity as Android would, the screen is saved
 * as a PNG (system property shot.path) and its texts are printed. Not a test: it asserts nothing,
 * and the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {

  @Test
  public void show() throws Exception {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final View root = activity.getWindow().getDecorView();
    // An exact 480 x 800 measure and layout give the views their sizes; an unlaid-out root draws
    // nothing. NATIVE graphics mode renders real pixels.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                 View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Without the property, the file goes to screen.png in the working directory.
    final String path = System.getProperty("shot.path", "screen.png");
    try (FileOutputStream out = new FileOutputStream(path)) {
      // PNG is lossless; the quality value has no effect on it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved to " + path);
    printTexts(root);
  }

  private static void printTexts(final View view) {
    // Only visible views print; button labels are included, since Button extends TextView.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      // Depth-first, in child order, so texts print in layout order.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
