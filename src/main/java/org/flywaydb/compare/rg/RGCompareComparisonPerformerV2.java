/*
 * Implements the comparison performer contract by driving an external compare CLI. Each operation
 * builds a CLI wrapper from the configuration, turns core requests into CLI requests through the
 * request factories, and reads or writes a diff artifact through one shared serializer. diff runs
 * the comparison, stores the engine, type lists, schemas and options in the artifact, then reads
 * the artifact back. readDiff, readDiffText, model and the script generators work from an artifact
 * stored that way. Wherever differences are returned or applied, they pass through a filter
 * rebuilt from the artifact config, so each step sees the same differences.
 */
package org.flywaydb.compare.rg;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.flywaydb.compare.rg.models.RGCompareArtifactConfigV2;
import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareGenerateScriptResult;
import org.flywaydb.compare.rg.models.RGComparePatchSummary;
import org.flywaydb.compare.rg.models.RGComparePatchSummaryFile;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequestFactoryV2;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequestV2;
import org.flywaydb.compare.rg.requests.RGCompareGenerateScriptRequestV2;
import org.flywaydb.compare.rg.requests.RGCompareRequestFactoryV2;
import org.flywaydb.compare.rg.requests.RGCompareRequestV2;
import org.flywaydb.compare.rg.requests.RGCompareSourceConverterV2;
import org.flywaydb.compare.rg.utils.ConfigStaticDataUtils;
import org.flywaydb.compare.rg.utils.RGCompareDiffFilter;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliV2;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliV2FactoryImpl;
import org.flywaydb.comparison.core.ApplyRequest;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.comparison.core.ComparisonPerformer;
import org.flywaydb.comparison.core.DiffRequest;
import org.flywaydb.comparison.core.DiffTextRequest;
import org.flywaydb.comparison.core.GenerateRepeatableRequest;
import org.flywaydb.comparison.core.GenerateRequest;
import org.flywaydb.comparison.core.GenerateSnapshotRequest;
import org.flywaydb.comparison.core.ReadDiffRequest;
import org.flywaydb.comparison.core.models.DiffInfo;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.comparison.core.models.GeneratedDeploymentScript;
import org.flywaydb.comparison.core.models.GeneratedMigration;
import org.flywaydb.comparison.core.models.ModelSummary;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.ProgressLoggerEmpty;
import org.flywaydb.core.api.CoreErrorCode;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.internal.configuration.resolvers.ProvisionerMode;
import org.flywaydb.core.internal.logging.PreviewFeatureWarning;

public class RGCompareComparisonPerformerV2 implements ComparisonPerformer {
    private static final Log LOG = LogFactory.getLog(RGCompareComparisonPerformerV2.class);
    private final RGCompareCliV2FactoryImpl compareCliFactory;
    private final RGCompareRequestFactoryV2 compareRequestFactory;
    private final RGCompareGenerateRequestFactoryV2 generateRequestFactory;
    /**
     * Resolves the engine name of a source; the V2 subclass set in the constructor also reads
     * engine names from binary snapshot headers when the JSON read finds none.
     */
    private final RGCompareEngineNameVisitor engineNameVisitor;
    /**
     * One serializer instance serves every method for artifact format checks, stored config and
     * stored differences.
     */
    private final RGCompareArtifactSerializerV2 artifactSerializer = new RGCompareArtifactSerializerV2();

    public RGCompareComparisonPerformerV2() {
        this.compareCliFactory = new RGCompareCliV2FactoryImpl();
        // The request factory gets the same CLI factory instance that this class uses for its own
        // CLI wrappers.
        compareRequestFactory = new RGCompareRequestFactoryV2(compareCliFactory);
        generateRequestFactory = new RGCompareGenerateRequestFactoryV2();
        this.engineNameVisitor = new RGCompareEngineNameVisitorV2();
    }

    /**
     * True only when the preview feature is switched on; the last argument makes it off by
     * default.
     */
    private boolean v2FeatureFlag() {
        return PreviewFeatureWarning.isPreviewFeatureEnabled("rgcompare v2", "RGCOMPARE_V2", false);
    }

    @JsonIgnore
    @Override
    public int getPriority() {
        // Returns 2 when the preview flag is on and -2 when it is off; the flag is read on every
        // call, not cached.
        return v2FeatureFlag() ? 2 : -2;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean handlesComparisonSource(Configuration config, ComparisonSource source) {
        // A new visitor is built per call with this config, so support checks use the CLI for the
        // configuration being asked about.
        var handlesComparisonSourceVisitor = new RGCompareHandlesComparisonSourceVisitor(config, compareCliFactory, engineNameVisitor);
        try {
            // Without the preview flag, a source is handled only if the config has static data,
            // and the visitor must still accept it. Any exception, including CLI or filesystem
            // failures raised by the visitor, gives false instead of propagating.
            return (v2FeatureFlag() || ConfigStaticDataUtils.hasStaticData(config)) && source.visit(handlesComparisonSourceVisitor);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public boolean handlesArtifact(Path artifactPath) {
        // A missing path is rejected before the serializer opens it.
        if (!Files.exists(artifactPath)) {
            return false;
        }

        try {
            // Any failure while inspecting the file, such as an unreadable file, counts as not
            // handled.
            return artifactSerializer.isV2Artifact(artifactPath);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void generateSnapshot(Configuration config, GenerateSnapshotRequest request, ProgressLogger progress) {
        // The engine comes from the source itself. If the source yields none, as an empty source
        // does, the current environment is resolved in provision mode and its JDBC URL decides the
        // engine. If neither yields an engine, a configuration error is thrown.
        RGCompareEngineName engineName = request
                .source()
                .visit(engineNameVisitor)
                .or(() -> new DatabaseComparisonSource(config.getResolvedEnvironment(config.getCurrentEnvironmentName(), ProvisionerMode.Provision, progress)).visit(engineNameVisitor))
                .orElseThrow(() -> new FlywayException("Unable to determine RGCompare Engine", CoreErrorCode.CONFIGURATION));

        RGCompareCliV2 compareCli = compareCliFactory.createRGCompareCli(config);
        // The converter writes the source out as a snapshot file and returns its path; progress
        // from this step goes to an empty logger.
        var converter = new RGCompareSourceConverterV2(config, compareCli, engineName, new ProgressLoggerEmpty());
        Path snapshotFile = request.source().visit(converter);
        try {
            // The produced file is moved, not copied, to the requested path and replaces any
            // existing file there; an I/O failure becomes a snapshot-failed FlywayException.
            Files.move(snapshotFile, request.snapshotPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FlywayException("Failed to generate snapshot", e, CompareErrorCode.COMPARISON_SNAPSHOT_FAILED);
        }
    }

    @Override
    public Collection<Difference> diff(Configuration config, DiffRequest request, ProgressLogger progress) {
        // Two empty sources give no differences, without starting the CLI or writing an artifact.
        if (request.from() instanceof EmptyComparisonSource && request.to() instanceof EmptyComparisonSource) {
            return List.of();
        }
        // The engine is taken from the from-source first and from the to-source second, so one
        // empty side works as long as the other names an engine.
        RGCompareEngineName rgCompareEngine = request
                .from()
                .visit(engineNameVisitor)
                .or(() -> request.to().visit(engineNameVisitor))
                .orElseThrow(() -> new FlywayException("Unable to determine rgcompare database engine", CoreErrorCode.CONFIGURATION));

        RGCompareCliV2 compareCli = compareCliFactory.createRGCompareCli(config);
        // Engine metadata supplies the object and schema type lists that both the request and the
        // stored artifact config need.
        RGCompareEngineData engineMetadata = compareCli.getMetadata(rgCompareEngine);

        // Three progress steps: preparing the request, running the comparison and saving the
        // result.
        progress.pushSteps(3);
        RGCompareRequestV2 compareRequest = compareRequestFactory.createRequestV2(
                engineMetadata,
                request.from(),
                request.to(),
                config,
                request.artifactPath(),
                progress.subTask("prepare-comparison"));

        compareCli.compareV2(compareRequest, progress.subTask("comparison"));
        progress.log("Saving comparison result", 3);

        // Records what later reads and generators rely on: engine, type lists, caller metadata,
        // the schemas of both sides, whether schemas were omitted and whether internal objects are
        // included. RGCompareDiffFilter.fromArtifact rebuilds its filter from this config.
        artifactSerializer.addToArtifact(
                request.artifactPath(),
                new RGCompareArtifactConfigV2(
                        rgCompareEngine,
                        engineMetadata.objectTypes(),
                        engineMetadata.schemaTypes(),
                        request.metadata(),
                        request.from().getSchemas(),
                        request.to().getSchemas(),
                        compareRequest.schemaOptions().useOmitSchemasOption(),
                        request.includeInternalObjects()));

        // The result is read back from the artifact, so the returned differences are filtered and
        // converted the same way as in a later readDiff.
        return readDiff(config, new ReadDiffRequest(request.artifactPath(), request.includeDefinitions()), progress).differences();
    }

    @Override
    public DiffInfo readDiff(Configuration config, ReadDiffRequest request, ProgressLogger progress) {
        progress.log("Reading comparison from artifact");

        RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(request.artifactPath());
        // Each difference is converted using the artifact's object types; definitions are attached
        // only when the request asks for them.
        DifferenceConverter differenceConverter = new DifferenceConverter(artifactConfig.objectTypes(), request.includeDefinitions());
        RGCompareDiffFilter diffFilter = RGCompareDiffFilter.fromArtifact(config, artifactConfig);

        Collection<RGCompareDifference> differences;
        // With definitions, the CLI regenerates the differences with their text from the artifact,
        // given an empty change list. Otherwise the differences stored in the artifact are read
        // directly, without the CLI.
        if (request.includeDefinitions()) {
            RGCompareGenerateRequestV2 generateRequest = generateRequestFactory.createDiffTextRequest(config, request.artifactPath(), List.of());
            RGCompareCliV2 compareCli = compareCliFactory.createRGCompareCli(config);
            differences = compareCli.diffTextV2(generateRequest, progress.subTask("diffText"));
        } else {
            differences = artifactSerializer.getDifferences(request.artifactPath());
        }
        // Differences rejected by the artifact-based filter are dropped before conversion, and the
        // comparison metadata saved by diff is returned with them.
        return new DiffInfo(
                differences.stream()
                           .filter(diffFilter::shouldInclude)
                           .map(differenceConverter::convertDifference)
                           .toList(), artifactConfig.comparisonMetadata()
        );
    }

    @Override
    public Collection<Difference> readDiffText(Configuration config, DiffTextRequest request, ProgressLogger progress) {
        progress.log("Reading comparison from artifact");

        // The requested changes are passed to the CLI, which returns their differences with
        // definition text.
        RGCompareGenerateRequestV2 generateRequest = generateRequestFactory.createDiffTextRequest(config, request.artifactPath(), request.changes());
        RGCompareCliV2 compareCli = compareCliFactory.createRGCompareCli(config);
        List<RGCompareDifference> result = compareCli.diffTextV2(generateRequest, progress.subTask("diffText"));

        RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(request.artifactPath());

        // Definitions are included unconditionally here; the same artifact filter as in readDiff
        // then drops excluded differences.
        DifferenceConverter differenceConverter = new DifferenceConverter(artifactConfig.objectTypes(), true);
        RGCompareDiffFilter diffFilter = RGCompareDiffFilter.fromArtifact(config, artifactConfig);

        return result.stream()
                     .filter(diffFilter::shouldInclude)
                     .map(differenceConverter::convertDifference)
                     .toList();
    }

    @Override
    public ModelSummary model(Configuration config, ApplyRequest request, ProgressLogger progress) {
        // A dry run returns an empty summary before reading the artifact or touching the target
        // folder.
        if (request.dryRun()) {
            return new ModelSummary(List.of(), List.of(), List.of());
        }

        RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(request.artifactPath());
        RGCompareCliV2 compareCli = compareCliFactory.createRGCompareCli(config);

        // Prepares an empty folder at the target before the patch is applied into it; the engine
        // recorded in the artifact is passed to the converter.
        var converter = new RGCompareSourceConverterV2(config, compareCli, artifactConfig.engineName(), progress.subTask("create folder"));
        converter.createEmptyFolder(request.target());

        // Only differences that pass the artifact filter, and that are among the requested changes
        // when any are given, are patched.
        Collection<String> changes = getFilteredChanges(config, artifactConfig, request.artifactPath(), request.changes());
        RGCompareGenerateRequestV2 patchRequest = generateRequestFactory.createPatchRequest(
                config,
                request.artifactPath(),
                request.comparisonDirection(),
                request.target(),
                changes
        );

        // Created, deleted and modified files are merged into one list, each path resolved against
        // the target folder. For example, target /model and patch path Tables/t.sql give
        // /model/Tables/t.sql.
        RGComparePatchSummary patchResult = compareCli.applyPatch2(patchRequest, progress.subTask("apply patch"));
        List<String> filesChanged = Stream.of(patchResult.creations(), patchResult.deletions(), patchResult.modifications())
                                          .flatMap(Collection::stream)
                                          .map(RGComparePatchSummaryFile::path)
                                          .map(x -> request.target().path().resolve(x).toString())
                                          .toList();

        // Only the third list of the summary is filled; the first two stay empty.
        return new ModelSummary(List.of(), List.of(), filesChanged);
    }

    @Override
    public GeneratedMigration generateVersionedMigration(Configuration config, GenerateRequest request, ProgressLogger progress) {
        // Versioned migrations and deployment scripts share generateScript and differ only in the
        // model the result is converted into.
        RGCompareGenerateScriptResult result = generateScript(config, request, progress);

        return RGCompareGenerateScriptResultModelConverter.toGeneratedMigration(result, request.scriptPath());
    }

    @Override
    public GeneratedDeploymentScript generateDeploymentScript(Configuration config, GenerateRequest request, ProgressLogger progress) {
        RGCompareGenerateScriptResult result = generateScript(config, request, progress);
        return RGCompareGenerateScriptResultModelConverter.toGeneratedDeploymentScript(result, request.scriptPath());
    }

    /**
     * Reads the artifact config and narrows the change list with the same filter that model uses.
     * It then asks the CLI to write the script to scriptPath, passing the name of the configured
     * encoding, such as UTF-8.
     */
    private RGCompareGenerateScriptResult generateScript(Configuration config, GenerateRequest request, ProgressLogger progress) {
        RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(request.diffPath());
        Collection<String> changes = getFilteredChanges(config, artifactConfig, request.diffPath(), request.changes());

        RGCompareGenerateScriptRequestV2 compareRequest = generateRequestFactory.createScriptRequest(
                config,
                request.diffPath(),
                request.comparisonDirection(),
                changes,
                request.scriptPath(),
                config.getEncoding().name());

        RGCompareCliV2 compareCli = compareCliFactory.createRGCompareCli(config);

        return compareCli.generateScriptV2(compareRequest, progress.subTask("generate"));
    }

    @Override
    public Collection<GeneratedMigration> generateRepeatable(Configuration config, GenerateRepeatableRequest request, ProgressLogger progress) {
        RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(request.diffPath());
        if (artifactConfig.engineName().equals(RGCompareEngineName.SQLSERVER)) {
            throw new FlywayException("Repeatable migration generation not yet implemented for SQL Server", CompareErrorCode.COMPARISON_ERROR);
        }

        throw new FlywayException("Repeatable migration generation not supported for this engine", CompareErrorCode.COMPARISON_ERROR);
    }

    /**
     * Returns the ids of artifact differences that pass the filter, restricted to the requested
     * ids; an empty request means all filtered ids. Example: artifact ids A, B and C, with B
     * filtered out, give [A, C] for no request and [C] for a request of [B, C]. Requested ids
     * absent from the artifact are dropped, and artifact order is kept.
     */
    private Collection<String> getFilteredChanges(Configuration config, RGCompareArtifactConfigV2 artifactConfig, Path artifactPath, Collection<String> changes) {
        RGCompareDiffFilter diffFilter = RGCompareDiffFilter.fromArtifact(config, artifactConfig);
        return artifactSerializer
                .getDifferences(artifactPath)
                .stream()
                .filter(diffFilter::shouldInclude)
                .map(RGCompareDifference::getDifferenceId)
                .filter(x -> changes.isEmpty() || changes.contains(x))
                .toList();
    }
}
