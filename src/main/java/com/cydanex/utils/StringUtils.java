/*
 * Provides stateless string helpers for padding, joining, trailing trim, URI parsing and number
 * text.
 */
package com.cydanex.utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public class StringUtils {
    public static String tailTrim(String str) {
        if (str == null || str.isEmpty())
            return str;

        int i;
        // Scans back past plain spaces only, so tabs stop the scan. The original string is
        // returned when nothing was removed.
        for (i = str.length(); i > 0; i--) {
            if (str.charAt(i - 1) != ' ') {
                break;
            }            
        }
        if (i == str.length())
            return str;
        return str.substring(0, i);
    }
    
    public static String spaces(int n) {
        String spaceChunk = "                                                  ";
        String result = new String();
        // Builds n spaces from 50-space chunks plus a final substring. For n = 120, that is two
        // chunks and 20 more.
        while (n >= spaceChunk.length()) {
            result += spaceChunk;
            n -= spaceChunk.length();
        }
        return spaceChunk.substring(0, n) + result;
    }
    
    public static String rightPad(String s, int n) {
        // A string already n or more long comes back unchanged, never truncated.
        int d = n - s.length();
        if (d <= 0)
            return s;
        return s + spaces(d);
    }
    
    public static <T> String merge(Collection<T> col, String delim) {
        String out = new String();
        
        if (col == null || col.isEmpty())
            return out;

        boolean first = true;
        for (T t : col) {
            if (first)
                first = false;
            else 
                out += delim;
            // Elements are joined by string concatenation, so a null element appears as null.
            out += t;
        }
        
        return out;
    }
    
    public static String merge(String [] col, String delim) {
        return merge(Arrays.asList(col), delim);
    }
        
    public static URI uriFromString(String uriStr) throws URISyntaxException {
        if (uriStr.startsWith("file:/")) {
            return new File(uriStr.substring(6)).toURI();
        }
        return new URI(uriStr);
    }
    /**
     * US symbols force a dot separator in any default locale, and up to eight fraction digits are
     * kept, so 2.0 prints as 2.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US)); 
    
    public static String double8decimals(double value) {
        return decimalFormat.format(value);
    }
}
