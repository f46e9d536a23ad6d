/*
 * Reverse lookup that scans every ISO language and compares each one's three-letter code.
 */
package com.zj.lib.tts;

import java.util.Locale;

class LanguageCodes {
    /**
     * ISO 639-2 ("eng") to ISO 639-1 ("en"); null when unknown.
     */
    static String toShortCode(String iso3) {
        for (String code : Locale.getISOLanguages()) {
            // The comparison is exact, so iso3 must be lower case, as getISO3Language returns it.
            if (new Locale(code).getISO3Language().equals(iso3)) {
                return code;
            }
        }
        return null;
    }
}
