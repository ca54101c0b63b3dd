/*
 * Converts between slider positions in [0,1], bipolar values in [-1,1], playback speeds in
 * [0.25,4] and positions within the player's current source. It also formats numbers and times as
 * text for display. Each method is static and stateless except MappedValue, which caches a log2
 * view of a parent observable and writes back through exp2. Methods that need the source return 0
 * or a placeholder when the player has none loaded.
 */
package com.galratec.audio.music.speed.changer;

import app.observable.ChainedValue;
import app.observable.ObservableValue;
import app.audio.playback.AudioMath;
import app.audio.playback.AudioSource;
import app.audio.playback.Player;

import java.text.DecimalFormat;

/*
 * Conversions between slider positions, speeds and pitch values, and text formatting helpers.
 */
public class AudioUtils {
	/**
	 * Both branches compute 2*unit - 1, so 0.25 gives -0.5 and 0.75 gives 0.5. The clamp only
	 * matters for input outside [0,1].
	 */
	public static float unitToBipolar(float unit) {
		float bipolar;
		if (unit < 0.5f) {
			bipolar = -((0.5f - unit) / 0.5f);
		} else {
			bipolar = (unit - 0.5f) / 0.5f;
		}
		if (bipolar < -1.0f) {
			bipolar = -1.0f;
		}
		return bipolar > 1.0f ? 1.0f : bipolar;
	}

	/**
	 * Inverse of unitToBipolar without clamping, so -0.5 gives 0.25 and 1 gives 1.
	 */
	public static float bipolarToUnit(float bipolar) {
		if (bipolar < 0) {
			return (float) (0.5 - (-bipolar) * 0.5);
		}
		return (float) (bipolar * 0.5 + 0.5);
	}

	/**
	 * Divides the position by the source length in double precision and clamps to [0,1]. For
	 * example, 250 of 1000 gives 0.25, and 1500 gives 1.
	 */
	public static float progressFraction(Player player, long position) {
		AudioSource source = player.getSource().getValue();
		if (source == null) {
			return 0;
		}
		float fraction = (float) (position / ((double) source.getLength()));
		if (fraction < 0)
			fraction = 0;
		if (fraction > 1)
			fraction = 1;
		return fraction;
	}

	/*Observable view of a parent value, mapped through log2 on read and exp2 on write*/
	public static class MappedValue extends ChainedValue<Float> implements ObservableValue<Float> {
		private volatile Float cachedValue;
		private final ObservableValue<Float> parent;

		public MappedValue(ObservableValue<Float> parent) {
			super(parent);
			this.parent = parent;
			// The cached value is log2 of the parent's value. For example, a factor of 2 reads as
			// 1.
			this.cachedValue = AudioMath.log2(this.parent.getValue().floatValue());
		}

		@Override
		public void setValue(Float value) {
			this.cachedValue = value;
			// Writes exp2 to the parent. For example, 1 stores a factor of 2.
			this.parent.setValue(AudioMath.exp2(value));
			// Observers are notified only after both the cache and the parent hold the new value.
			notifyObservers();
		}

		@Override
		public Float getValue() {
			return this.cachedValue;
		}
	}

	/**
	 * The fraction is not clamped here; 0.5 of a length of 1001 is 500.5, which rounds to 501.
	 */
	public static long positionForFraction(Player player, float fraction) {
		AudioSource source = player.getSource().getValue();
		if (source == null)
			return 0;
		return Math.round((double) fraction * (double) source.getLength());
	}

	/**
	 * Middle 0.5 is normal speed 1. Above it speed grows linearly to 4, and below it speed falls
	 * as a reciprocal to 0.25. For example, 0.75 gives 2.5 and 0.25 gives 1/2.5 = 0.4.
	 */
	public static float unitToSpeed(float unit) {
		float rate;
		if (unit < 0.5f) {
			rate = (float) (1.0 / ((((0.5f - unit) / 0.5f) * 3.0) + 1.0));
		} else {
			rate = (float) ((((unit - 0.5f) / 0.5f) * 3.0) + 1.0);
		}
		if (rate < 0.25f) {
			rate = 0.25f;
		}
		if (rate > 4.0f) {
			rate = 4.0f;
		}
		return rate;
	}

	/**
	 * This is the inverse of unitToSpeed with no clamping. For example, 0.4 gives 0.25.
	 */
	public static float speedToUnit(float speed) {
		if (speed < 1.0f) {
			return (float) (0.5 - (((1.0f / speed) - 1.0) / 3.0 * 0.5));
		}
		return (float) ((((speed - 1.0f) / 3.0f) * 0.5) + 0.5);
	}

	public static String formatDecimal(double d) {
		// Rounds to two decimals first, then pads, so 2.5 prints as "2.50".
		return new DecimalFormat("0.00").format(Math.round(100.0 * d) / 100.0);
	}

	/**
	 * Whole seconds are truncated and minutes are not wrapped into hours, so 125.9 gives "2:05"
	 * and 3725 gives "62:05".
	 */
	private static void appendTime(Player player, StringBuilder sb, double seconds) {
		int secs = (int) seconds;
		int mins = secs / 60;
		secs -= mins * 60;
		sb.append(mins);
		sb.append(':');
		if (secs < 10) {
			sb.append('0');
		}
		sb.append(secs);
	}

	public static void appendProgress(Player player, StringBuilder sb, long measuredPosition) {
		AudioSource source = player.getSource().getValue();
		if (source == null) {
			sb.append("-:-- / -:--");
			return;
		}
		double duration = AudioMath.durationSeconds(source);
		double position = AudioMath.positionSeconds(source, measuredPosition);
		// The displayed position is held within [0, duration], so a position past the end shows
		// the full duration.
		if (position < 0)
			position = 0;
		appendTime(player, sb, position > duration ? duration : position);
		sb.append(" / ");
		appendTime(player, sb, duration);
	}

	public static String formatSigned(double d) {
		// DecimalFormat takes only the prefix from the negative subpattern, so 1.5 gives "+1.50"
		// and -1.234 gives "-1.23".
		return new DecimalFormat("+#,##0.00;-#").format(Math.round(100.0 * d) / 100.0);
	}
}
