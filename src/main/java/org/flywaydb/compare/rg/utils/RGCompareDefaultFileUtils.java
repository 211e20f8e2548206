/*
 * Finds a named default file by checking four directories in a fixed order and returning the
 * absolute path of the first match, or null if none has it.
 */
package org.flywaydb.compare.rg.utils;

import java.io.File;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.util.ClassUtils;
import org.flywaydb.core.internal.util.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RGCompareDefaultFileUtils {
    /**
     * The order sets precedence: the current directory wins over user home, then the install
     * directory, then the configured working directory. Null or blank entries, missing paths and
     * non-directories are skipped.
     */
    public static String findDefaultFile(Configuration config, String defaultFileName) {
        return Stream.of(
                        System.getProperty("user.dir"),
                        System.getProperty("user.home"),
                        ClassUtils.getInstallDir(RGCompareDefaultFileUtils.class),
                        config.getWorkingDirectory()
                ).filter(StringUtils::hasText)
                .map(File::new)
                .filter(File::exists)
                .filter(File::isDirectory)
                .map(dir -> new File(dir, defaultFileName))
                .filter(File::exists)
                .map(File::getAbsolutePath)
                .findFirst()
                .orElse(null);
    }
}
