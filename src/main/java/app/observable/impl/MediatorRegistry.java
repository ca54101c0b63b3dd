package app.observable.impl;

import android.util.Pair;

import app.observable.Observable;
import app.observable.Observer;
import app.observable.WeakObserver;

import java.util.ArrayList;

public class MediatorRegistry {
    private final ArrayList<Observer<?>> listeners = new ArrayList();
    private final ArrayList<Pair<WeakObserver, Observable>> subscriptions = new ArrayList();

    public <T> WeakObserver<T> addListener(Observer<T> listener) {
        this.listeners.add(listener);
        return ObservableFactory.createWeakObserver(listener);
    }

    /**
     * Clears the listener list, detaches every wrapper and forgets the pairs.
     */
    public void detachAll() {
        this.listeners.clear();
        for (Pair<WeakObserver, Observable> pair : this.subscriptions) {
            pair.second.removeObserver(pair.first);
        }
        this.subscriptions.clear();
    }

    /**
     * Each call adds a new wrapper; observing with the same listener twice registers it twice.
     */
    public <T> void observe(final Observer<T> listener, final Observable<T> observable) {
        final WeakObserver wrapper = this.addListener(listener);
        this.subscriptions.add(new Pair(wrapper, observable));
        observable.addObserver(wrapper);
    }
}
