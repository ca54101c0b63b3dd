/*
 * Subscription contract; scheduleRemoval defers a removal instead of applying it at once.
 */
package app.observable;

public interface Observable<T> {
    void removeObserver(Observer<T> observer);

    void addObserver(Observer<T> observer);

    void scheduleRemoval(Observer<T> observer);

}
