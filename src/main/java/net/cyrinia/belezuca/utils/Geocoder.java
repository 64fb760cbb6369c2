/*
 * Reverse-geocodes a latitude/longitude pair through the Google Maps Geocoding web API over
 * HttpURLConnection, asking for Brazilian Portuguese and the Brazil region. A 2xx JSON body is
 * parsed with Gson into the nested GeoCodeResponse classes, and each result typed street_address
 * becomes an Android Address whose fields are copied from its components by type. Other HTTP
 * statuses raise an IOException that carries the error body. The call blocks on the network, so it
 * must run off the main thread.
 */
package net.cyrinia.belezuca.utils;

import android.location.Address;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder  {
    public static List<Address> geocode(double latitude, double longitude) throws IOException {
        // Locale.ENGLISH keeps a dot as the decimal separator and %f gives six decimals, e.g.
        // -23.5, -46.6 becomes "?latlng=-23.500000,-46.600000".
        String query = String.format(Locale.ENGLISH, "?latlng=%1$f,%2$f", latitude, longitude);
        URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json" + query + "&sensor=true" +
                "&language=pt-BR&region=br");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        LoggingHelper.logInfo("LOCATION", "Requesting url: " + url, Geocoder.class);
        connection.connect();
        int responseCode = connection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            List<Address> addressList = new ArrayList<>();
            InputStream inputStream = connection.getInputStream();
            String contentString = readStream(inputStream);
            Gson gson = new Gson();
            GeoCodeResponse response;
            try {
                // Malformed JSON yields an empty list instead of an exception.
                response = gson.fromJson(contentString, GeoCodeResponse.class);
            } catch (JsonSyntaxException syntaxException) {
                return addressList;
            }

            // A null parse result, such as Gson returns for an empty body, and any status other
            // than "OK" both become IOException; the second case includes the raw body.
            if (response == null) {
                throw new IOException("null response from Google");
            } else if (!"OK".equals(response.status)) {
                throw new IOException("error response from Google: " + contentString);
            }

            Locale locale = new Locale("pt", "BR");
            for (GeoCodeResponse.Result result : response.results) {
                // Results whose types lack street_address are skipped, so an OK response can still
                // produce an empty list.
                if (!hasStreetAddress(result)) continue;

                Address address = new Address(locale);
                address.setAddressLine(0, result.formatted_address);
                // The coordinates are the queried ones, not values taken from the result.
                address.setLatitude(latitude);
                address.setLongitude(longitude);

                // Each component fills at most one field, the first matching branch in this order,
                // and a later component of the same type overwrites an earlier one.
                for (GeoCodeResponse.AddressComponent addressComponent : result.address_components) {
                    if (hasComponentType(addressComponent, "locality")) {
                        address.setLocality(addressComponent.long_name);
                    } else if (hasComponentType(addressComponent, "sublocality")) {
                        address.setSubLocality(addressComponent.long_name);
                    } else if (hasComponentType(addressComponent, "administrative_area_level_1")) {
                        address.setAdminArea(addressComponent.long_name);
                    } else if (hasComponentType(addressComponent, "administrative_area_level_2")) {
                        address.setSubAdminArea(addressComponent.long_name);
                    } else if (hasComponentType(addressComponent, "postal_code")) {
                        address.setPostalCode(addressComponent.long_name);
                    } else if (hasComponentType(addressComponent, "country")) {
                        // Country uses short_name for the code and long_name for the name; every
                        // other field uses long_name.
                        address.setCountryCode(addressComponent.short_name);
                        address.setCountryName(addressComponent.long_name);
                    }
                }

                addressList.add(address);
            }

            return addressList;
        } else {
            InputStream errorStream = null;
            String error = null;
            try {
                errorStream = connection.getErrorStream();
                // A failure to read the error body is swallowed so the IOException below still
                // reports the code and message; error then stays null and its part of the message
                // is omitted.
                error = readStream(errorStream);
                LoggingHelper.logError("LOCATION", "Error content: " + error, Geocoder.class);
            } catch (IOException ignore) {
            }
            throw new IOException("Error response " + responseCode + " " + connection.getResponseMessage() +
                    (error != null ? ": " + error : "") + " for " + connection.getURL());
        }
    }

    private static boolean hasStreetAddress(GeoCodeResponse.Result result) {
        boolean hasStreetAddress = false;
        for (String type : result.types) {
            if ("street_address".equals(type)) {
                hasStreetAddress = true;
                break;
            }
        }
        return hasStreetAddress;
    }

    private static boolean hasComponentType(GeoCodeResponse.AddressComponent addressComponent, String type) {
        boolean result = false;
        for (String addressType : addressComponent.types) {
            if (type.equals(addressType)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Lines are joined with no separator, because readLine strips line endings; a null stream
     * returns null.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    stringBuilder.append(inputStr);
                }
                return stringBuilder.toString();
            } finally {
                streamReader.close();
            }
        }
        return null;
    }

    /**
     * Field names match the JSON keys exactly, because Gson maps fields by name; a renamed field
     * would be left null after parsing.
     */
    public static class GeoCodeResponse implements Serializable {
        public String status;
        public Result[] results;

        public static class Result implements Serializable {
            public AddressComponent[] address_components;
            public String formatted_address;
            public String[] types;
        }

        public static class AddressComponent implements Serializable {
            public String long_name;
            public String short_name;
            public String types[];
        }
    }
}
