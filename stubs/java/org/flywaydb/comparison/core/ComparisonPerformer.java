// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core;

import java.nio.file.Path;
import java.util.Collection;

import org.flywaydb.comparison.core.models.DiffInfo;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.comparison.core.models.GeneratedDeploymentScript;
import org.flywaydb.comparison.core.models.GeneratedMigration;
import org.flywaydb.comparison.core.models.ModelSummary;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.extensibility.Plugin;

public interface ComparisonPerformer extends Plugin {
    boolean handlesComparisonSource(Configuration config, ComparisonSource source);

    boolean handlesArtifact(Path artifactPath);

    void generateSnapshot(Configuration config, GenerateSnapshotRequest request, ProgressLogger progress);

    Collection<Difference> diff(Configuration config, DiffRequest request, ProgressLogger progress);

    DiffInfo readDiff(Configuration config, ReadDiffRequest request, ProgressLogger progress);

    Collection<Difference> readDiffText(Configuration config, DiffTextRequest request, ProgressLogger progress);

    ModelSummary model(Configuration config, ApplyRequest request, ProgressLogger progress);

    GeneratedMigration generateVersionedMigration(Configuration config, GenerateRequest request, ProgressLogger progress);

    GeneratedDeploymentScript generateDeploymentScript(Configuration config, GenerateRequest request, ProgressLogger progress);

    Collection<GeneratedMigration> generateRepeatable(Configuration config, GenerateRepeatableRequest request, ProgressLogger progress);
}
