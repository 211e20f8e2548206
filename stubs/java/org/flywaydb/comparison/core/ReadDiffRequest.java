// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core;

import java.nio.file.Path;

public record ReadDiffRequest(Path artifactPath, boolean includeDefinitions) {
}
