/*
 * Builds a dialog for editing one number within [min, max]: an edit field, four buttons that each
 * add a fixed step, and an OK button that passes the final value to a callback.
 * ValueEditorController owns the field and the clamped value. Each button press first rereads the
 * field, so typed edits and steps combine. createDetailedValueDialog labels the buttons with the
 * signed steps; the WithLabels variant takes labels apart from steps.
 */
package com.galratec.audio.music.speed.changer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galratec.classic.msc.R;

import java.text.DecimalFormat;

public class DetailedValueDialog {
	/**
	 * Each step is added as is, so the two minus steps must be negative numbers to lower the
	 * value.
	 */
	public static Dialog createDetailedValueDialog(Activity activity, String title,
																							 String additionalText, ValueCallback<Double> callback,
																							 DecimalFormat format,
																							 double stepAddHigh, double stepAddLow, double stepMinusLow,
																							 double stepMinusHigh, double value, double min, double max) {
		return createDetailedValueDialogWithLabels(activity, title, additionalText, callback,
				format,
				AudioUtils.formatSigned(stepAddHigh),
				AudioUtils.formatSigned(stepAddLow),
				AudioUtils.formatSigned(stepMinusLow),
				AudioUtils.formatSigned(stepMinusHigh),
				stepAddHigh, stepAddLow, stepMinusLow, stepMinusHigh, value, min, max);
	}

	public static Dialog createDetailedValueDialogWithLabels(Activity activity, String title,
																												 String additionalText,
																												 ValueCallback<Double> callback,
																												 DecimalFormat format,
																												 String labelAddHigh,
																												 String labelAddLow,
																												 String labelMinusLow,
																												 String labelMinusHigh,
																												 double stepAddHigh,
																												 double stepAddLow,
																												 double stepMinusLow,
																												 double stepMinusHigh,
																												 double value, double min,
																												 double max) {
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_detailed_value, null);

		((Button) view.findViewById(R.id.buttonAddHigh)).setText(labelAddHigh);
		((Button) view.findViewById(R.id.buttonAddLow)).setText(labelAddLow);
		((Button) view.findViewById(R.id.buttonMinusLow)).setText(labelMinusLow);
		((Button) view.findViewById(R.id.buttonMinusHigh)).setText(labelMinusHigh);

		final EditText editText = view.findViewById(R.id.editTextValue);
		// The controller clamps value to [min, max] and writes it, formatted, into the field
		// before any listener is attached.
		final ValueEditorController controller = new ValueEditorController(editText, format, value,
				min, max);

		// Each listener keeps its own step; one press adds it once.
		view.findViewById(R.id.buttonAddHigh).setOnClickListener(
				controller.createClickListener(stepAddHigh));
		view.findViewById(R.id.buttonAddLow).setOnClickListener(
				controller.createClickListener(stepAddLow));
		view.findViewById(R.id.buttonMinusLow).setOnClickListener(
				controller.createClickListener(stepMinusLow));
		view.findViewById(R.id.buttonMinusHigh).setOnClickListener(
				controller.createClickListener(stepMinusHigh));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(title);

		((TextView) view.findViewById(R.id.textViewAdditionalText)).setText(additionalText);

		dialogBuilder.setView(view);

		// Now configure the AlertDialog
		dialogBuilder.setCancelable(true).setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The callback may be null, and then OK only closes. Cancelling with back
						// or an outside tap never reaches this listener, so the callback only sees
						// values confirmed with OK.
						if (callback != null) {
							// getValue rereads the field, so a number typed without pressing any
							// step button is still used, clamped: typing 500 with max 200 reports
							// 200.
							callback.accept(controller.getValue());
						}
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setOwnerActivity(activity);
		return alertDialog;
	}

	/**
	 * Returns def when str is not a number, for example empty or "abc"; it catches every
	 * Throwable, including the NullPointerException that parseDouble throws on null.
	 */
	private static double parseOrDefault(String str, double def) {
		double result = def; // Default on error
		try {
			result = Double.parseDouble(str);
		} catch (Throwable ignored) {
		}
		return result;
	}

	/**
	 * value is the last value written to the field and serves as the fallback when the field can't
	 * be parsed.
	 */
	private static class ValueEditorController {
		final EditText editText;
		final DecimalFormat format;
		private double value;
		private double minValue;
		private double maxValue;

		public ValueEditorController(EditText editText, DecimalFormat format, double value,
																 double minValue, double maxValue) {
			this.editText = editText;
			this.format = format;
			this.value = value;
			this.minValue = minValue;
			this.maxValue = maxValue;

			// Replaces the raw start value: 5 with range [0, 2] starts the field at 2.
			this.value = clamp(value);
			this.editText.setText(this.format.format(this.value));
		}

		/**
		 * Assumes minValue <= maxValue. NaN, which parseDouble accepts from "NaN", passes
		 * unchanged because both comparisons are false.
		 */
		private double clamp(double value) {
			if (value < minValue)
				return minValue;
			else if (value > maxValue)
				return maxValue;

			return value;
		}

		public double getValue() {
			return clamp(parseOrDefault(
					editText.getText().toString(), value));
		}

		/**
		 * Trace: the field shows 1.0, the step is +0.5 and the range is [0, 1.2]; 1.0 + 0.5 = 1.5
		 * is clamped to 1.2 and written back through format. The field is read first, so a manual
		 * edit is the base.
		 */
		public void addToValue(double valueToAdd) {
			value = getValue();

			value += valueToAdd;

			value = clamp(value);

			this.editText.setText((this.format.format(this.value)));
		}

		public View.OnClickListener createClickListener(final double valueToAdd) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToValue(valueToAdd);
				}
			};
		}
	}

	/**
	 * Receives the confirmed value when OK is pressed.
	 */
	public interface ValueCallback<T> {
		void accept(T value);
	}
}
