/*
 * The same two-input readable view as BinaryValue, but built on DualInputBase, so its inputs are
 * fixed at construction and must be non-null.
 */
package app.observable;

public abstract class CombinedValue<TIn1, TIn2, TOut> extends DualInputBase<TIn1, TIn2, TOut> implements ReadableValue<TOut> {

    public CombinedValue(ReadableValue<TIn1> input1, ReadableValue<TIn2> input2) {
        super(input1, input2);
    }

    public ReadableValue<TIn1> getFirstInput() {
        return (ReadableValue<TIn1>) getInput1();
    }

    public ReadableValue<TIn2> getSecondInput() {
        return (ReadableValue<TIn2>) getInput2();
    }
}
