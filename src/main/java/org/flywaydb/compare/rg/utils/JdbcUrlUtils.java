package org.flywaydb.compare.rg.utils;

import java.util.Optional;

public class JdbcUrlUtils {
    /**
     * Returns the text after "jdbc:" up to the next ':'. The result is empty for null,
     * for any other prefix, or when that character is absent.
     */
    public static Optional<String> getSubprotocolFromUrl(String url) {
        if (url == null) {
            return Optional.empty();
        }
        if (!url.startsWith("jdbc:") || url.indexOf(':', 5) == -1) {
            return Optional.empty();
        } else {
            String subprotocol = url.substring(5, url.indexOf(':', 5));
            return Optional.of(subprotocol);
        }
    }
}
