// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.util;

import java.io.File;
import java.net.URISyntaxException;

import org.flywaydb.core.api.FlywayException;

public class ClassUtils {
    /**
     * The folder that holds the class's jar or classes folder; the host keeps its jars there.
     */
    public static String getLibDir(Class<?> type) {
        try {
            return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new FlywayException(e);
        }
    }

    public static String getInstallDir(Class<?> type) {
        return new File(getLibDir(type)).getParent();
    }
}
