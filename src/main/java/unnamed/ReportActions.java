package unnamed;

/**
 * The two choices of the store problem dialog, answered by the fragment it was shown for.
 */
public interface ReportActions {

    void reportSuggestion();

    void reportProblem();
}
