// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

public enum ComparisonDirection {
    SOURCE_TO_TARGET,
    TARGET_TO_SOURCE
}
