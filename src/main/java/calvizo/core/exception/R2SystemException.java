package calvizo.core.exception;

/**
 * Unchecked wrapper for system failures (I/O, interrupts) raised inside the calvizo library.
 * The original failure is kept as the cause.
 */
public class R2SystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public R2SystemException(String message) {
        super(message);
    }

    public R2SystemException(Throwable cause) {
        super(cause);
    }

    public R2SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
