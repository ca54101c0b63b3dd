/*
 * Presents each change notification as the changed value; the cast needs the observed object to be
 * a ReadableValue.
 */
package app.observable;

public abstract class ObserverAdapter<T> implements Observer<T> {
    public abstract void onValueChanged(ReadableValue<T> v);

    @Override
    public void onChanged(Observable<T> observable) {
        onValueChanged((ReadableValue<T>) observable);
    }
}
