package app.observable.impl;

import app.observable.MutableValue;
import app.observable.SimpleValue;

public abstract class ControlledValue<T> extends MutableValue<T> {
    private final SimpleValue<T> wrapper;
    private T value;

    public ControlledValue(T init) {
        // Writes through this wrapper go on to updateValue, so holders of getSource() change
        // this object and notify its observers.
        wrapper = new SimpleValue<T>(null) {
            @Override
            public void setValue(T value) {
                super.setValue(value);
                ControlledValue.this.updateValue(value);
            }
        };

        // The wrapper starts at null and is not seeded with init, so it does not mirror the value
        // until its first set.
        this.value = init;
    }

    /**
     * Observers are notified on every call, even when the new value equals the old one.
     */
    public void updateValue(T data) {
        this.value = data;
        notifyObservers();
    }

    public app.observable.ObservableValue<T> getSource() {
        return wrapper;
    }

    /**
     * Reads this object's own field, not the wrapper, which stays null until something sets it.
     */
    @Override
    public T getValue() {
        return this.value;
    }
}
