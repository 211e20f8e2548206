// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models.sources;

public interface ComparisonSourceVisitor<T> {
    T visit(EmptyComparisonSource emptyComparisonSource);

    T visit(DatabaseComparisonSource databaseComparisonSource);

    T visit(SchemaModelComparisonSource schemaModelComparisonSource);

    T visit(SnapshotComparisonSource snapshotComparisonSource);
}
