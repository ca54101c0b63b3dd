package app.observable;

/**
 * An observer subscribes to reactive changes of one or more Observables.
 * When a change is invoked, a single notification is sent to each observer.
 */
public interface Observer<T> {
   /**
    * Receives the observable that changed.
    */
   void onChanged(Observable<T> observable);
}
