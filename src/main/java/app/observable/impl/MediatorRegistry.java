package app.observable.impl;

import android.util.Pair;

import app.observable.Observable;
import app.observable.Observer;
import app.observable.WeakObserver;

import java.util.ArrayList;

public class MediatorRegistry {
    private final ArrayList<Observer<?>> sources = new ArrayList();
    private final ArrayList<Pair<WeakObserver, Observable>> observers = new ArrayList();

    public <T> WeakObserver<T> addSource(Observer<T> source) {
        this.sources.add(source);
        return ObservableFactory.createLiveData(source);
    }

    /**
     * Clears the source list, detaches every wrapper and forgets the pairs.
     */
    public void notifyObservers() {
        this.sources.clear();
        for (Pair<WeakObserver, Observable> pair : this.observers) {
            pair.second.removeObserver(pair.first);
        }
        this.observers.clear();
    }

    /**
     * Each call adds a new wrapper; observing the same source twice registers it twice.
     */
    public <T> void observe(final Observer<T> source, final Observable<T> observable) {
        final WeakObserver wrapper = this.addSource(source);
        this.observers.add(new Pair(wrapper, observable));
        observable.addObserver(wrapper);
    }
}
