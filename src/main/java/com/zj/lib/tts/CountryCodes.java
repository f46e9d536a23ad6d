/*
 * Reverse lookup from a three-letter country code to the two-letter code, found by scanning every
 * ISO country that Locale knows.
 */
package com.zj.lib.tts;

import java.util.Locale;
import java.util.MissingResourceException;

class CountryCodes {
    /**
     * ISO 3166 alpha-3 ("USA") to alpha-2 ("US"); null when unknown.
     */
    static String toShortCode(String iso3) {
        for (String code : Locale.getISOCountries()) {
            try {
                // The comparison is exact, so iso3 must be upper case, as getISO3Country returns
                // it.
                if (new Locale("", code).getISO3Country().equals(iso3)) {
                    return code;
                }
            } catch (MissingResourceException e) {
                // a region without a three-letter code
            }
        }
        return null;
    }
}
