// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

import java.util.List;

public record ModelSummary(List<CompareWarning> warnings, List<String> errors, List<String> filesChanged) {
}
