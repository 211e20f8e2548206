// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.configuration;

import java.nio.file.Path;

import org.flywaydb.core.api.configuration.Configuration;

public class ConfigUtils {
    /**
     * A relative name is taken from the working directory, when one is set.
     */
    public static String getFilenameWithWorkingDirectory(String filename, Configuration config) {
        if (config.getWorkingDirectory() == null || Path.of(filename).isAbsolute()) {
            return filename;
        }
        return Path.of(config.getWorkingDirectory()).resolve(filename).toString();
    }
}
