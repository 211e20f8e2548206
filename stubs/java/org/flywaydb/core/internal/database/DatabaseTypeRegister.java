// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.database;

import java.util.List;

import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;

public class DatabaseTypeRegister {
    /**
     * Only these six engines resolve here; Flyway itself also recognizes others, such as H2.
     */
    private static final List<String> ENGINES = List.of("sqlite", "sqlserver", "mysql", "mariadb", "postgresql", "oracle");

    public static DatabaseType getDatabaseTypeForUrl(String url, Configuration config) {
        return ENGINES.stream().filter(e -> url.startsWith("jdbc:" + e + ":")).findFirst().map(DatabaseType::new)
                .orElseThrow(() -> new FlywayException("No database found to handle " + redactJdbcUrl(url)));
    }

    public static DatabaseType getDatabaseTypeForEngineName(String engineName, Configuration config) {
        return ENGINES.stream().filter(e -> e.equalsIgnoreCase(engineName)).findFirst().map(DatabaseType::new)
                .orElseThrow(() -> new FlywayException("No database found for engine " + engineName));
    }

    /**
     * Hides the password in "user:password@host" and in "password=..." parameters.
     */
    public static String redactJdbcUrl(String url) {
        return url.replaceAll("(?<=://)([^:/@]+):[^@/]*@", "$1:********@")
                .replaceAll("(?i)(password=)[^;&]*", "$1********");
    }
}
