// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.logging;

public class PreviewFeatureWarning {
    /**
     * A preview feature is on when its environment variable says "true".
     */
    public static boolean isPreviewFeatureEnabled(String name, String environmentVariable, boolean defaultValue) {
        String value = System.getenv(environmentVariable);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
