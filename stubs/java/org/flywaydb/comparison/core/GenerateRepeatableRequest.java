// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core;

import java.nio.file.Path;
import java.util.Map;

import org.flywaydb.comparison.core.models.ComparisonDirection;

public record GenerateRepeatableRequest(Path diffPath, Map<String, Path> repeatableFilePaths,
                                        ComparisonDirection comparisonDirection) {
}
