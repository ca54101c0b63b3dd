/*
 * An observable that exposes its current value.
 */
package app.observable;

public interface ReadableValue<T> extends Observable<T> {
    T getValue();
}
