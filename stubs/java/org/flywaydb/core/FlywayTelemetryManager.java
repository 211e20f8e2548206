// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core;

/**
 * Telemetry is not sent here, so every id is unset.
 */
public class FlywayTelemetryManager {
    public FlywayTelemetryProperties getProperties() {
        return new FlywayTelemetryProperties(null, null, null);
    }
}
