// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

public record DifferenceObject(String schema, String name, String definition) {
}
