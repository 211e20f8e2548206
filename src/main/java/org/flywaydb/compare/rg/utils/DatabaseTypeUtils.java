/*
 * Resolves a Flyway DatabaseType either from a comparison source's URL or from the root
 * configuration's "databaseType" entry. Both static helpers return an empty Optional when nothing
 * applies, logging and swallowing any FlywayException from the lookup.
 */
package org.flywaydb.compare.rg.utils;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;
import static org.flywaydb.core.internal.database.DatabaseTypeRegister.getDatabaseTypeForEngineName;
import static org.flywaydb.core.internal.database.DatabaseTypeRegister.getDatabaseTypeForUrl;

import java.util.Optional;

import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.internal.database.DatabaseType;

public class DatabaseTypeUtils {
    private static final Log LOG = LogFactory.getLog(DatabaseTypeUtils.class);

    public static Optional<DatabaseType> getDatabaseTypeBySource(Configuration config, ComparisonSource source) {
        // Only database sources carry an environment URL; any other source type falls straight
        // through to empty.
        if (source instanceof DatabaseComparisonSource databaseComparisonSource) {
            try {
                // A null URL yields empty without calling the register.
                return ofNullable(databaseComparisonSource.environment().getUrl())
                    .map(u -> getDatabaseTypeForUrl(u, config));
            } catch (FlywayException e) {
                LOG.info("Failed to find database type for source");

            }
        }
        return empty();

    }

    public static Optional<DatabaseType> getDatabaseTypeByConfig(Configuration config) {
        try {
            var value = config.getModernConfig().getRootConfigurations().get("databaseType");
            // A missing or non-string value skips the lookup and returns empty.
            if(value instanceof String engineName) {
                return of(getDatabaseTypeForEngineName(engineName, config));
            }
        } catch (FlywayException e) {
            // Logged at warn level, unlike the info-level message for source lookup.
            LOG.warn("Failed to find database type from config");

        }

        return empty();
    }

    /**
     * Private so the static-only helper is never instantiated.
     */
    private DatabaseTypeUtils() { }
}
