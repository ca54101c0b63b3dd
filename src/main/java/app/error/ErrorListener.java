/*
 * Callback contract with one method, report, that takes a WrappedException.
 */
package app.error;

public interface ErrorListener {
	public void report(WrappedException error);
}
