package jp.pp.android.push;

/**
 * Decides what follows a PPSdkManager.register result: 1 is success; a service that could not be
 * reached (5) or had no context (99) is retried up to three times; any other result, or a fourth
 * failure, ends with the exit action.
 */
public final class RegisterErrorHandler {

    public interface RetryAction {
        void onRetry();
    }

    public interface ExitAction {
        void onExit();
    }

    private static final int RESULT_OK = 1;
    private static final int RESULT_NOT_BOUND = 5;
    private static final int RESULT_NO_CONTEXT = 99;
    private static final int MAX_RETRY = 3;

    private int retries = 0;

    /**
     * Returns true on success; otherwise runs retry or exit and returns false.
     */
    public boolean handle(final int resultCode, final RetryAction retry, final ExitAction exit) {
        if (resultCode == RESULT_OK) {
            retries = 0;
            return true;
        }
        if ((resultCode == RESULT_NOT_BOUND || resultCode == RESULT_NO_CONTEXT) && retries < MAX_RETRY) {
            retries++;
            retry.onRetry();
        } else {
            retries = 0;
            exit.onExit();
        }
        return false;
    }
}
