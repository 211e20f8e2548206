// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models.sources;

import java.util.Collection;

import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;

public record DatabaseComparisonSource(ResolvedEnvironment environment) implements ComparisonSource {
    public <T> T visit(ComparisonSourceVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public Collection<String> getSchemas() {
        return environment.getSchemas();
    }
}
