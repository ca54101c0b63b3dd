/*
 * Passes change notifications from two fixed inputs on to this value's own observers.
 */
package app.observable;

public abstract class DualInputBase<TIn1, TIn2, TOut> extends ObservableBase<TOut> {
    /**
     * The inputs hold these listeners only weakly. Keeping them in fields keeps them reachable,
     * and without that they could be collected and notifications would stop.
     */
    private final Observer<TIn1> listener1;
    private final Observer<TIn2> listener2;
    private final Observable<TIn1> input1;
    private final Observable<TIn2> input2;

    public DualInputBase(Observable<TIn1> input1, Observable<TIn2> input2) {
        this.input1 = input1;
        this.input2 = input2;
        listener1 = new Observer<TIn1>() {
            @Override
            public void onChanged(Observable<TIn1> observable) {
                notifyObservers();
            }
        };
        listener2 = new Observer<TIn2>() {
            @Override
            public void onChanged(Observable<TIn2> observable) {
                notifyObservers();
            }
        };
        input1.addObserver(new WeakObserver<>(listener1));
        input2.addObserver(new WeakObserver<>(listener2));
    }

    public Observable<TIn1> getInput1() {
        return input1;
    }

    public Observable<TIn2> getInput2() {
        return input2;
    }
}
