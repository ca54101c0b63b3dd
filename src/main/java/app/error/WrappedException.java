package app.error;

/**
 * A checked exception carrying a user-facing detail, optionally wrapping a cause
 *
 */
public class WrappedException extends Exception {
    /**
     * Friendly detail which can be displayed to the user
     */
    private final String detail;

    /**
     * Constructor not wrapping an existing exception
     */
    public WrappedException(String detail) {
        // No cause is set; getCause returns null.
        this.detail = detail;
    }

    /**
     * Constructor
     * @param detail user-friendly detail for how to deal with this exception
     * @param cause underlying Exception which may be further unpacked for more information
     */
    public WrappedException(String detail, Throwable cause) {
        super(cause);
        this.detail = detail;
    }

    /**
     * Use if you are unsure if the cause is already a WrappedException.
     * This prevents a double wrapping.
     * @param cause the exception to wrap, returned as is if already a WrappedException
     */
    public static WrappedException wrap(String detail, Throwable cause) {
        // A cause that is already a WrappedException is returned unchanged, and its own detail
        // wins over the one passed in. A null cause fails this test and gets wrapped.
        if (cause instanceof WrappedException)
            return (WrappedException) cause;

        return new WrappedException(detail, cause);
    }

    public String getDetail() {
        return detail;
    }
}
