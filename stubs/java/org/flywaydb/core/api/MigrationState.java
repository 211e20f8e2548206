// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api;

/**
 * Flyway's enum has more states, such as PENDING and OUT_OF_ORDER.
 */
public enum MigrationState {
    SUCCESS,
    FAILED,
    UNDONE,
    SUPERSEDED,
    MISSING_SUCCESS,
    MISSING_FAILED,
    FUTURE_SUCCESS,
    FUTURE_FAILED,
    DELETED
}
