/*
 * A two-input observable whose inputs can be replaced at runtime. Each replacement subscribes a
 * fresh weak listener to the new input and notifies observers at once.
 */
package app.observable;

public abstract class DualInputObservable<TIn1, TIn2, TOut> extends ObservableBase<TOut> {
    private Observable<TIn1> input1;
    private Observable<TIn2> input2;
    private Observer<TIn1> listener1;
    private Observer<TIn2> listener2;

    public DualInputObservable(Observable<TIn1> input1, Observable<TIn2> input2) {
        setInput1(input1);
        setInput2(input2);
    }

    /**
     * Replacing the listener field lets the previous listener be collected, after which its
     * WeakObserver on the old input schedules its own removal; the old input is never unsubscribed
     * directly. A null input is stored but not observed.
     */
    synchronized public void setInput1(Observable<TIn1> input1) {
        this.input1 = input1;
        listener1 = new Observer<TIn1>() {
            @Override
            public void onChanged(Observable<TIn1> observable) {
                notifyObservers();
            }
        };
        if (input1 != null)
            input1.addObserver(new WeakObserver<>(listener1));
        notifyObservers();
    }

    public Observable<TIn1> getInput1() {
        return input1;
    }

    synchronized public void setInput2(Observable<TIn2> input2) {
        this.input2 = input2;
        listener2 = new Observer<TIn2>() {
            @Override
            public void onChanged(Observable<TIn2> observable) {
                notifyObservers();
            }
        };
        if (input2 != null)
            input2.addObserver(new WeakObserver<>(listener2));
        notifyObservers();
    }

    public Observable<TIn2> getInput2() {
        return input2;
    }
}
