package unnamed;

import java.util.Arrays;

/**
 * Helpers for building SQL selections.
 */
public class QueryUtils {

    /**
     * One "?" per value, to be joined into an "in (...)" selection bound to the values.
     */
    public static String[] makePlaceholders(int count) {
        String[] placeholders = new String[count];
        Arrays.fill(placeholders, "?");
        return placeholders;
    }
}
