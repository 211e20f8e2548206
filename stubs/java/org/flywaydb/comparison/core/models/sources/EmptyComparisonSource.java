// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models.sources;

public record EmptyComparisonSource() implements ComparisonSource {
    public <T> T visit(ComparisonSourceVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
