/*
 * Marker base for read-only observable values; subclasses implement getValue.
 */
package app.observable;

public abstract class DerivedValue<T> extends ObservableBase<T> implements ReadableValue<T> {

}
