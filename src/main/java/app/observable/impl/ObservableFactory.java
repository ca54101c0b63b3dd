/*
 * Static helpers that construct a SimpleValue from initial data and a WeakObserver around a
 * listener, with no further setup.
 */
package app.observable.impl;

import app.observable.Observer;
import app.observable.SimpleValue;
import app.observable.WeakObserver;

public class ObservableFactory {
    public static <T> SimpleValue<T> createValue(T data) {
        return new SimpleValue<T>(data);
    }

    public static <T> WeakObserver<T> createWeakObserver(Observer<T> listener) {
        return new WeakObserver<T>(listener);
    }
}
