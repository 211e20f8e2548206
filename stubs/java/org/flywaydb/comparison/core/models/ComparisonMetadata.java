// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

/**
 * How the host names the two sides of a comparison.
 */
public record ComparisonMetadata(String source, String target) {
}
