/*
 * Wraps an observer in a weak reference, so the subscription does not keep the wrapped observer
 * alive.
 */
package app.observable;

import java.lang.ref.WeakReference;

public class WeakObserver<T> implements Observer<T> {
    private final WeakReference<Observer<T>> reference;

    public WeakObserver(Observer<T> observer) {
        reference = new WeakReference<Observer<T>>(observer);
    }

    @Override
    public void onChanged(Observable<T> observable) {
        Observer<T> observer = reference.get();
        if (observer != null) {
            observer.onChanged(observable);
        } else {
            // Once the wrapped observer is collected, queues this wrapper for removal;
            // ObservableBase applies the removal after the current pass.
            observable.scheduleRemoval(this);
        }
    }
}
