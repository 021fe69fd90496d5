// Stand-in for the vendor's com.softwareag.g11n.util.iContext: a locale context built from an
// RFC 3066 language tag (such as "en-US"), turned into a java.util.Locale.
package com.softwareag.g11n.util;

import java.util.Locale;

public class iContext {

    private final String rfc3066;

    public iContext(String rfc3066) {
        this.rfc3066 = rfc3066;
    }

    /**
     * The Java locale of the tag. An empty or unusable tag gives the default locale when
     * useDefault is true, otherwise the root locale.
     */
    public Locale getJavaLocale(boolean useDefault) {
        Locale l = Locale.forLanguageTag(rfc3066 == null ? "" : rfc3066.replace('_', '-'));
        if (l.getLanguage().length() == 0)
            return useDefault ? Locale.getDefault() : Locale.ROOT;
        return l;
    }
}
