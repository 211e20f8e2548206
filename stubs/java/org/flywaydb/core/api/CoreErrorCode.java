// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api;

public enum CoreErrorCode implements ErrorCode {
    ERROR,
    CONFIGURATION
}
