/*
 * An observable that accepts new values through setValue.
 */
package app.observable;

public interface WritableValue<T> extends Observable<T> {
    void setValue(T value);
}
