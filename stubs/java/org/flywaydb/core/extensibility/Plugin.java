// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.extensibility;

import org.flywaydb.core.api.configuration.Configuration;

/**
 * What the host finds through java.util.ServiceLoader.
 */
public interface Plugin {
    default String getName() {
        return getClass().getSimpleName();
    }

    default String getPluginVersion(Configuration config) {
        return null;
    }

    default int getPriority() {
        return 0;
    }

    default boolean isEnabled() {
        return true;
    }
}
