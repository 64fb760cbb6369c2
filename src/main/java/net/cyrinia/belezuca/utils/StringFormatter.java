package net.cyrinia.belezuca.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatação de Strings, valores numéricos, monetários, de data, etc.
 */
public class StringFormatter {
    /**
     * Each letter pairs with the string of accented forms at the same index, so both arrays must
     * keep the same length and order.
     */
    private static final char[] plainLetters    = { 'A', 'a', 'E', 'e', 'I', 'i', 'O', 'o', 'U', 'u', 'N', 'n', 'C', 'c' };
    private static final String[] accentedVariants = { "ÁÀÃÂÄ", "áàãâä", "ÉÈÊË", "éèêë", "ÍÌÎÏ", "íìîï", "ÓÒÕÔÖ", "óòõôö", "ÚÙÛÜ", "úùûü", "Ñ", "ñ", "Ç", "ç" };

    private static final DecimalFormatSymbols symbols;

    /**
     * Shared DecimalFormat instances are not synchronized, so concurrent callers on different
     * threads can corrupt each other's output.
     */
    private static final DecimalFormat moneyFormat, numberFormat;

    static {
        symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        symbols.setCurrencySymbol("R$");

        // Pattern "0.00" always gives two decimals and at least one integer digit, e.g. 4235.9
        // becomes "4.235,90" once grouping is on.
        moneyFormat = new DecimalFormat("0.00");
        moneyFormat.setGroupingSize(3);
        moneyFormat.setGroupingUsed(true);
        moneyFormat.setDecimalFormatSymbols(symbols);

        // Up to three decimals, trailing zeros dropped: 12.5 gives "12,5" and 1234.5678 gives
        // "1.234,568".
        numberFormat = new DecimalFormat("####0.###");
        numberFormat.setDecimalFormatSymbols(symbols);
        numberFormat.setGroupingSize(3);
        numberFormat.setGroupingUsed(true);
        numberFormat.setDecimalFormatSymbols(symbols);
    }

    // formata valores numericos
    public static String formatNumber(double value) {
        // Uses the pt-BR locale's own default pattern rather than numberFormat, so decimal places
        // follow that locale instance.
        return DecimalFormat.getInstance(new Locale("pt", "BR")).format(value);
    }

    /**
     * Retorna o valor com casas milhares separados por ponto e duas casas
     * decimais fixas. Exemplo: "R$ 4.235,90".
     */
    public static String formatCurrency(double value) {
        return symbols.getCurrencySymbol() + " " + moneyFormat.format(value);
    }

    /**
     * Retorna o valor com casas milhares separados por ponto e duas casas
     * decimais fixas. Exemplo: "4.235,90".
     */
    public static String formatMoney(double value) {
        return moneyFormat.format(value);
    }

    /**
     * Formata uma distância, em metros, para apresentar a distância de forma
     * adequada em quilômetros. Para distâncias menores que 1 quilômetro,
     * utiliza apenas metros. <p/> Exemplos:
     * <ul>
     * <li>formatDistance(16) = "16 m"
     * <li>formatDistance(3826) = "3,8 km"
     * </ul>
     * 
     * @param distance
     *            Distância, em metros, a ser formatada. Não pode ser
     *            negativa.
     * @param decimalPlaces
     *            Não utilizado.
     * @return A distância formatada em quilômetros quando maior ou igual a
     *         quilômetro, ou em metros caso menor.
     */
    public static String formatDistance(float distance, int decimalPlaces) {
        if (distance < 0f)
            throw new IllegalArgumentException("A distância deve ser positiva.");
        // Values below 1000 are rounded to whole meters; larger ones show one optional decimal in
        // km, e.g. 3826 gives "3,8 km" and 3000 gives "3 km".
        return distance < 1000f ? new DecimalFormat("0 m").format(distance)
                : new DecimalFormat("0.# km").format(distance / 1000f);
    }

    /**
     * Converte um CEP sem máscara armazenado no servidor, para o formato com
     * máscara.
     */
    public static String formatZipCode(String zipCode) {
        // Expects at least eight characters; shorter input throws StringIndexOutOfBoundsException,
        // and anything past the eighth is dropped.
        return String.format("%s-%s", zipCode.substring(0, 5),
                zipCode.substring(5, 8));
    }

    /**
     * Converte uma data no formato dd/MM/aaaa para seu respectivo objeto Date.
     * Se a data informada não for válida ou não atender ao formato
     * correspondente, retorna null.
     * 
     * @return Objeto Date equivalente à data informada ou null se a data não
     *         for válida.
     */
    public static Date parseDate(String date, boolean UTC) {
        // Stays null when parsing fails, so callers must check for null.
        Date ret = null;

        try {
            // Leniency is turned off, so values like "32/01/2020" fail instead of rolling over.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setLenient(false);

            if (UTC)
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

            ret = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Formata uma data utilizando o formato dd/MM/yyyy.
     */
    public static String formatDate(Date date) {
        return formatDate(date, false);
    }

    public static String formatDate(Date date, boolean UTC) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        if (UTC)
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }

    /**
     * Formata uma data no formato de timestamp como milissegundos desde 1970.
     * Utiliza o fuso horário local.
     */
    public static String formatTimestamp(long timestamp) {
        return formatDate(new Date(timestamp), false);
    }

    /**
     * Date and time of a timestamp in milliseconds, e.g. "31/12/2015 23:59"; local time zone.
     */
    public static CharSequence formatDateTime(long timestamp) {
        Date date = new Date(timestamp);
        return formatDate(date, false) + " " + formatTime(date);
    }

    public static String formatTime(Date time) {
        // Quoted colon with 24-hour HH, e.g. 14:05; uses the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH':'mm");
        return format.format(time);
    }

    /**
     * Retorna true se o email informado for válido, ou false em caso contrário.
     */
    public static boolean isValidEmail(String email) {
        // Domain labels allow letters, digits and hyphens; the last label allows only letters.
        return email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
    }
    
    public static String hexToDecimalString(String hexString) {
    	// Everything except hex digits is stripped first, e.g. "0x1F" keeps "01F".
    	char[] chars = hexString.replaceAll("[^a-fA-F\\d]*", "").toCharArray();
    	String result = "";
    	
    	for (int i = 0; i < chars.length; ++i) {
    		char c = chars[i];
    		
    		// Each decimal digit becomes two characters with a leading zero and each letter
    		// becomes its two-digit value, e.g. "1F" gives "0115".
    		if (Character.isDigit(c))
    			result += "0" + c;
    		else
    			result += Integer.parseInt(String.valueOf(c), /* radix = */16);
    	}
    	
    	return result;
    }
}
