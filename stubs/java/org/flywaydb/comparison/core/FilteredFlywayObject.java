// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core;

import java.util.List;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.Configuration;

/**
 * The host's own objects, which comparisons leave out unless internal objects are asked for.
 */
public record FilteredFlywayObject(String type, String schema, String name) {
    public static List<FilteredFlywayObject> filteredObjects(Configuration config) {
        String schema = config.getSchemas().length > 0 ? config.getSchemas()[0] : null;
        return List.of(new FilteredFlywayObject("Table", schema, Flyway.HISTORY_TABLE));
    }
}
