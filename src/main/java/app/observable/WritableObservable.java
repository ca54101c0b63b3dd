/*
 * Base for observable values that can be written and need not be readable.
 */
package app.observable;

public abstract class WritableObservable<T> extends ObservableBase<T> implements WritableValue<T> {

}
