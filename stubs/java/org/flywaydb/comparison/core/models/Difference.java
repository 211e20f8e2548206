// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

public record Difference(String id, DifferenceType differenceType, String objectType, DifferenceObject from,
                         DifferenceObject to) {
}
