// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api;

/**
 * One row of the history table, with its state against the local migration files.
 */
public record MigrationInfo(MigrationType getType, MigrationVersion getVersion, String getDescription,
                            MigrationState getState) {
}
