// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.util;

public class StringUtils {
    public static boolean hasText(String value) {
        return value != null && !value.isBlank();
    }
}
