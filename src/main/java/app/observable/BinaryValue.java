/*
 * A derived value over two inputs that can be replaced later through DualInputObservable.
 * Subclasses supply getValue, and the accessors cast the inputs back to ReadableValue.
 */
package app.observable;

public abstract class BinaryValue<TIn1, TIn2, TOut> extends DualInputObservable<TIn1, TIn2, TOut> implements ReadableValue<TOut> {

    public BinaryValue(ReadableValue<TIn1> input1, ReadableValue<TIn2> input2) {
        super(input1, input2);
    }

    public ReadableValue<TIn1> getFirstInput() {
        return (ReadableValue<TIn1>) getInput1();
    }

    public ReadableValue<TIn2> getSecondInput() {
        return (ReadableValue<TIn2>) getInput2();
    }
}
