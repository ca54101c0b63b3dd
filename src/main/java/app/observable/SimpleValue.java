/*
 * Holds a single value and notifies observers after every write, even when the new value equals
 * the old one.
 */
package app.observable;

public class SimpleValue<T> extends MutableValue<T> {
    private T value;

    public SimpleValue(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
        notifyObservers();
    }
}
