package org.flywaydb.comparison.core.config;

import java.util.List;

import lombok.Data;

/**
 * A table whose rows are compared as static data, less the excluded columns. The schema may be
 * left unset for the engine's default schema.
 */
@Data
public class StaticDataTableModel {
    private String table;
    private String schema;
    /**
     * Defaults to an empty immutable list, so no column is excluded.
     */
    private List<String> excludedColumns = List.of();
}
