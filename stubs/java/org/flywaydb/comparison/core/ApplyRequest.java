// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core;

import java.nio.file.Path;
import java.util.Collection;

import org.flywaydb.comparison.core.models.ComparisonDirection;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;

public record ApplyRequest(Path artifactPath, SchemaModelComparisonSource target, Collection<String> changes,
                           ComparisonDirection comparisonDirection, boolean dryRun) {
}
