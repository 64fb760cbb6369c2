package unnamed;

import android.location.Address;
import android.text.TextUtils;

import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * Writes a store's Address as text for the store info sheet: the first line is street and
 * number/complement, the full address adds neighbourhood, "city - state", postal code and
 * country, one per line, skipping the empty parts.
 */
public class AddressFormatter {

    public static String firstLine(Address address) {
        return join(", ", address.getThoroughfare(), address.getSubThoroughfare());
    }

    public static String fullAddress(Address address) {
        return join("\n", firstLine(address), address.getSubLocality(),
                join(" - ", address.getLocality(), address.getAdminArea()),
                address.getPostalCode(), address.getCountryName());
    }

    public static String formatDistance(float distance, int decimalPlaces) {
        return StringFormatter.formatDistance(distance, decimalPlaces);
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part);
        }
        return sb.toString();
    }
}
