/*
 * Keeps two copies of a value. The first is what this object returns, and setValue changes it only
 * while the condition callable returns true. The second sits in a holder exposed by getSink, and
 * every setValue updates it. getSource returns a setter that skips the condition, writes both
 * copies and notifies this object's observers. holderLock orders the writes to the holder.
 */
package app.observable.impl;

import app.observable.DerivedValue;
import app.observable.MutableValue;
import app.observable.ReadableValue;
import app.observable.WritableObservable;
import app.observable.WritableValue;

import java.util.concurrent.Callable;

/**
 * Exposes the value only while the condition holds, and always records the latest request in a
 * holder that can be read through getSink().
 */
public class ConditionalValue<T> extends MutableValue<T> {
    private final Object holderLock = new Object();
    private final SyncedValueHolder holder;
    private final Callable<Boolean> condition;
    private volatile T currentValue;
    private final WritableValue<T> sourceSetter;

    public ConditionalValue(T value, Callable<Boolean> condition) {
        this.holder = new SyncedValueHolder();
        this.sourceSetter = new WritableObservable<T>() {
            @Override
            public void setValue(T value) {
                synchronized (ConditionalValue.this.holderLock) {
                    // holder.value is set directly, so this path does not notify the holder's own
                    // observers.
                    ConditionalValue.this.holder.value = value;
                }
                ConditionalValue.this.currentValue = value;
                ConditionalValue.this.notifyObservers();
            }
        };

        this.holder.value = value;
        this.condition = condition;
        // If the condition is false at construction, currentValue stays null until a later write.
        if (this.isConditionMet()) {
            currentValue = value;
        }
    }

    private boolean isConditionMet() {
        Callable<Boolean> callable = this.condition;
        if (callable == null) {
            // A missing condition, or one that throws, counts as false, so setValue then changes
            // only the holder.
            return false;
        } else {
            try {
                return callable.call();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public WritableValue<T> getSource() {
        return this.sourceSetter;
    }

    public ReadableValue<T> getSink() {
        return this.holder;
    }

    @Override
    public T getValue() {
        return this.currentValue;
    }

    @Override
    public void setValue(T value) {
        if (this.isConditionMet()) {
            this.currentValue = value;
            this.notifyObservers();
        }

        // This runs whether or not the condition held, so getSink always sees the latest request.
        this.holder.update(value);
    }

    private final class SyncedValueHolder extends DerivedValue<T> {
        private T value;

        private SyncedValueHolder() {
        }

        /**
         * Notifying inside holderLock keeps this write ordered with the sourceSetter write, which
         * takes the same lock.
         */
        public void update(T value) {
            synchronized (ConditionalValue.this.holderLock) {
                this.value = value;
                this.notifyObservers();
            }
        }

        @Override
        public T getValue() {
            return this.value;
        }
    }
}
