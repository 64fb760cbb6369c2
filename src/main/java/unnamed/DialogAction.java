package unnamed;

/**
 * What an error dialog's retry button runs.
 */
public interface DialogAction {

    void onRetry();
}
