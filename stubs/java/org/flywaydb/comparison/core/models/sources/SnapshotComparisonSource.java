// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models.sources;

import java.nio.file.Path;

public record SnapshotComparisonSource(Path path) implements ComparisonSource {
    public <T> T visit(ComparisonSourceVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
