// Stand-in for the AltBeacon library (plain stand-in): a beacon identifier, either a
// UUID (kept in lower case) or a small number (kept as its decimal value).
package org.altbeacon.beacon;

import java.util.Locale;

public class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier parse(String stringValue) {
        String trimmed = stringValue.trim();
        if (trimmed.matches("[0-9]+")) {
            return fromInt(Integer.parseInt(trimmed));
        }
        return new Identifier(trimmed.toLowerCase(Locale.US));
    }

    public static Identifier fromInt(int intValue) {
        return new Identifier(Integer.toString(intValue));
    }

    public int toInt() {
        return Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
