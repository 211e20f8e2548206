// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models.sources;

import java.util.Collection;
import java.util.List;

public interface ComparisonSource {
    <T> T visit(ComparisonSourceVisitor<T> visitor);

    default Collection<String> getSchemas() {
        return List.of();
    }
}
