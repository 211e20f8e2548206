// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.flywaydb.core.api.FlywayException;

public class FileUtils {
    /**
     * Creates the folder that the given file is to be written in.
     */
    public static void createDirIfNotExists(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static String readAsString(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            throw new FlywayException("Unable to read " + path, e);
        }
    }
}
