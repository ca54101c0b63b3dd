/*
 * Base for observable values that can be both read and written.
 */
package app.observable;

public abstract class MutableValue<T> extends ObservableBase<T> implements ObservableValue<T> {

}
