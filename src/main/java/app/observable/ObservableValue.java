/*
 * A value that can be read, written and observed.
 */
package app.observable;

public interface ObservableValue<T> extends WritableValue<T>, ReadableValue<T> {

}
