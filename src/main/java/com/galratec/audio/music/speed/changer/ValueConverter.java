/*
 * Converts a typed value to and from a float and formats it for display.
 */
package com.galratec.audio.music.speed.changer;

public interface ValueConverter<T> {
	T fromFloat(float value);

	float toFloat(T value);

	CharSequence format(T value);
}
