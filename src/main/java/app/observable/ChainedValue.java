/*
 * A read-only view that returns its source's current value and notifies its own observers again
 * whenever the source changes.
 */
package app.observable;

public class ChainedValue<T> extends ObservableBase<T> implements ReadableValue<T> {
    private final Observer<T> sourceListener = new Observer<T>() {
        @Override
        public void onChanged(Observable<T> observable) {
            ChainedValue.this.notifyObservers();
        }
    };
    ReadableValue<T> source;

    public ChainedValue(ReadableValue<T> source) {
        this.source = source;
        // Subscribed weakly; the sourceListener field keeps the subscription working while this
        // ChainedValue is reachable.
        source.addObserver(new WeakObserver<>(sourceListener));
    }

    @Override
    public T getValue() {
        return source.getValue();
    }
}
