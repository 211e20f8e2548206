// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

public record CompareWarning(WarningType type, WarningSeverity severity, String message) {
    public enum WarningType {
        WARNING
    }

    public enum WarningSeverity {
        HIGH
    }
}
