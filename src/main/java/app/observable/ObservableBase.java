/*
 * Keeps an ordered list of subscriptions and notifies each one synchronously while holding the
 * object's monitor. A notification triggered from inside another notification on the same object
 * throws instead of recursing. Observers that must leave during a pass, such as WeakObserver, call
 * scheduleRemoval, and the queued removals are applied after the pass finishes.
 */
package app.observable;

import android.util.Log;

import java.util.ArrayList;

public abstract class ObservableBase<T> implements Observable<T> {
    private static class Subscription<V> {
        public final Observer<V> observer;
        public final Object token;

        public Subscription(Observer<V> observer, Object token) {
            this.observer = observer;
            this.token = token;
        }
    }

    protected final ArrayList<Subscription<T>> subscriptions = new ArrayList<>();
    protected final ArrayList<Observer<T>> pendingRemovals = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * True during a notification pass, so a nested notifyObservers call can be detected.
     */
    private boolean notifying = false;

    private void failRecursion() {
        RuntimeException e = new RuntimeException("This observable value cannot be used with recursive changes");
        Log.e(getClass().getSimpleName(), e.getMessage(), e);
        throw e;
    }

    /**
     * Runs after the notification loop, because removing entries inside the for-each loop would
     * break its iteration.
     */
    private synchronized void removePending() {
        for (Observer<T> pendingRemoval : pendingRemovals) {
            removeObserver(pendingRemoval);
        }
    }

    public void notifyObservers() {
        synchronized (this) {
            // The monitor is reentrant, so a nested call from an observer on the same thread
            // reaches this check and fails, while other threads wait on the monitor.
            if (!notifying) {
                notifying = true;
                try {
                    for (Subscription<T> subscription : subscriptions) {
                        subscription.observer.onChanged(this);
                    }
                    removePending();
                } finally {
                    notifying = false;
                }
            } else {
                failRecursion();
            }
        }
    }

    @Override
    public synchronized void removeObserver(Observer<T> observer) {
        for (int i = 0; i < subscriptions.size(); i++) {
            // Matches by identity and removes only the first match; addSubscription already
            // prevents duplicates.
            if (subscriptions.get(i).observer == observer) {
                subscriptions.remove(i);
                return;
            }
        }
    }

    public synchronized void addSubscription(Observer<T> observer, Object token) {
        // An observer instance that is already subscribed is not added again.
        for (Subscription<T> subscription : subscriptions) {
            if (subscription.observer == observer)
                return;
        }
        subscriptions.add(new Subscription<>(observer, token));
    }

    @Override
    public void addObserver(Observer<T> observer) {
        // Every subscription made through addObserver shares the private lock object as its token.
        addSubscription(observer, lock);
    }

    @Override
    public synchronized void scheduleRemoval(Observer<T> observer) {
        pendingRemovals.add(observer);
    }
}
