/*
 * Drives an external compare command-line tool to serve the comparison operations: it resolves a
 * database engine from the comparison sources, fetches that engine's metadata, runs the comparison
 * and stores the filtered differences in a JSON artifact through one shared
 * RGCompareArtifactSerializer. readDiff, readDiffText, model and the generate methods read that
 * artifact back instead of comparing again, so diff must first have written it to the same path.
 * The generate and model paths build requests through the generate request factory and write the
 * tool's output to disk as scripts, a temporary patch file or repeatable files. Each operation
 * creates a fresh CLI from the configuration.
 */
package org.flywaydb.compare.rg;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.CustomLog;

import org.flywaydb.compare.rg.models.RGCompareArtifactConfig;
import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareGenerateScriptResult;
import org.flywaydb.compare.rg.models.RGComparePatch;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequest;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequestFactory;
import org.flywaydb.compare.rg.requests.RGCompareRequest;
import org.flywaydb.compare.rg.requests.RGCompareRequestFactory;
import org.flywaydb.compare.rg.requests.RGCompareSourceConverter;
import org.flywaydb.compare.rg.utils.ConfigStaticDataUtils;
import org.flywaydb.compare.rg.utils.RGCompareDiffFilter;
import org.flywaydb.compare.rg.utils.cli.RGCompareCli;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliFactory;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliFactoryImpl;
import org.flywaydb.comparison.core.ApplyRequest;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.comparison.core.ComparisonPerformer;
import org.flywaydb.comparison.core.DiffRequest;
import org.flywaydb.comparison.core.DiffTextRequest;
import org.flywaydb.comparison.core.GenerateRepeatableRequest;
import org.flywaydb.comparison.core.GenerateRequest;
import org.flywaydb.comparison.core.GenerateSnapshotRequest;
import org.flywaydb.comparison.core.ReadDiffRequest;
import org.flywaydb.comparison.core.models.ComparisonDirection;
import org.flywaydb.comparison.core.models.DiffInfo;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.comparison.core.models.DifferenceType;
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
import org.flywaydb.core.internal.configuration.resolvers.ProvisionerMode;

@CustomLog
public class RGCompareComparisonPerformer implements ComparisonPerformer {

    /**
     * Created once and also passed to the request factory and to each handles-source visitor, so
     * every CLI in this class comes from the same factory.
     */
    private final RGCompareCliFactory compareCliFactory;
    private final RGCompareRequestFactory compareRequestFactory;
    private final RGCompareGenerateRequestFactory generateRequestFactory;
    private final RGCompareEngineNameVisitor engineNameVisitor;
    /**
     * The one serializer writes the artifact in diff and reads it in every later operation, so the
     * artifact format only needs to agree with itself.
     */
    private final RGCompareArtifactSerializer artifactSerializer = new RGCompareArtifactSerializer();

    public RGCompareComparisonPerformer() {
        compareCliFactory = new RGCompareCliFactoryImpl();
        compareRequestFactory = new RGCompareRequestFactory(compareCliFactory);
        generateRequestFactory = new RGCompareGenerateRequestFactory();
        engineNameVisitor = new RGCompareEngineNameVisitor();
    }

    @Override
    @JsonIgnore
    public int getPriority() {
        // The priority comes from a system property. With no property it returns -1, "5" gives 5,
        // and a non-number such as "abc" logs a warning and falls back to -1.
        try {
            final String priority = System.getProperty("FLYWAY_RG_COMPARISON_PERFORMER_PRIORITY");
            if (priority == null) {
                return -1;
            }
            return Integer.parseInt(priority);
        } catch (NumberFormatException e) {
            LOG.warn("Invalid priority value, using default value of -1 " + e.getMessage());
            return -1;
        }
    }

    @Override
    public boolean handlesComparisonSource(final Configuration config, final ComparisonSource source) {
        // A new visitor is built per call because it captures the configuration given here.
        final RGCompareHandlesComparisonSourceVisitor handlesComparisonSourceVisitor =
            new RGCompareHandlesComparisonSourceVisitor(config, compareCliFactory, engineNameVisitor);
        try {
            // The && order means that configs with static data are refused before the source is
            // visited. Any exception thrown while visiting also counts as not handled.
            return !ConfigStaticDataUtils.hasStaticData(config) && source.visit(handlesComparisonSourceVisitor);
        } catch (final Exception ignored) {
            return false;
        }
    }

    @Override
    public boolean handlesArtifact(final Path artifactPath) {
        // A missing path returns false without reading anything.
        if (!Files.exists(artifactPath)) {
            return false;
        }
        try {
            // Any parse or read failure means the file is not an artifact of this format, so it is
            // reported as not handled rather than thrown.
            return artifactSerializer.isV1Artifact(artifactPath);
        } catch (final Exception ignored) {
            // if we are here, the file is not a rgcompare json
            return false;
        }
    }

    @Override
    public void generateSnapshot(final Configuration config,
                                 final GenerateSnapshotRequest request,
                                 final ProgressLogger progress) {
        // The engine comes from the request source first. If that source gives none, the current
        // environment is resolved in Provision mode and visited as a database source. If neither
        // gives an engine, a CONFIGURATION error is thrown.
        final RGCompareEngineName engineName =
            request.source()
                   .visit(engineNameVisitor)
                   .or(() -> new DatabaseComparisonSource(config.getResolvedEnvironment(config.getCurrentEnvironmentName(),
                                                                                       ProvisionerMode.Provision, progress))
                               .visit(engineNameVisitor))
                   .orElseThrow(() -> new FlywayException("Unable to determine RGCompare Engine", CoreErrorCode.CONFIGURATION));

        final RGCompareCli compareCli = compareCliFactory.createRGCompareCli(config);
        // ProgressLoggerEmpty keeps the source conversion from reporting to the caller's progress
        // logger.
        final RGCompareSourceConverter converter =
            new RGCompareSourceConverter(config, compareCli, engineName, new ProgressLoggerEmpty());
        // The converter produces the snapshot in its own location. It is then moved to the
        // requested path, and REPLACE_EXISTING overwrites any snapshot already there.
        final Path snapshotFile = request.source().visit(converter);
        try {
            Files.move(snapshotFile, request.snapshotPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            throw new FlywayException("Failed to generate snapshot", e, CompareErrorCode.COMPARISON_SNAPSHOT_FAILED);
        }
    }

    @Override
    public Collection<Difference> diff(final Configuration config,
                                       final DiffRequest request,
                                       final ProgressLogger progress) {
        // Only when both sides are empty does it return early, without starting the CLI or writing
        // an artifact. If just one side is empty, the comparison still runs.
        if (request.from() instanceof EmptyComparisonSource && request.to() instanceof EmptyComparisonSource) {
            return List.of();
        }
        final RedgateCompareConfigurationExtension compareConfig =
            config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);

        // The engine is taken from the from side first, then from the to side. For example, an
        // empty from against a database to takes the database's engine.
        final RGCompareEngineName rgCompareEngine =
            request.from().visit(engineNameVisitor)
                   .or(() -> request.to().visit(engineNameVisitor))
                   .orElseThrow(() -> new FlywayException("Unable to determine rgcompare database engine",
                                                          CoreErrorCode.CONFIGURATION));

        final RGCompareCli compareCli = compareCliFactory.createRGCompareCli(config);
        // The metadata's object types feed both the difference converter and the stored artifact
        // config, so reads and writes use the same type list.
        final RGCompareEngineData engineMetadata = compareCli.getMetadata(rgCompareEngine);
        final DifferenceConverter differenceConverter = new DifferenceConverter(engineMetadata.objectTypes(), true);

        // Three steps are announced: the preparation subtask, the comparison subtask and the save,
        // which is logged with 3.
        progress.pushSteps(3);
        final RGCompareRequest compareRequest =
            compareRequestFactory.createRequest(engineMetadata, request.from(), request.to(), config,
                                                progress.subTask("prepare-comparison"));

        // The filter runs on the raw CLI results before conversion. Excluded differences therefore
        // never reach the artifact or the returned list.
        final RGCompareDiffFilter diffFilter =
            RGCompareDiffFilter.fromDiffRequest(config, engineMetadata, request);

        final List<Difference> differences =
            compareCli.compare(compareRequest, progress.subTask("comparison")).stream()
                      .filter(diffFilter::shouldInclude)
                      .map(differenceConverter::convertDifference)
                      .toList();
        progress.log("Saving comparison result", 3);

        // The artifact stores the from and to values and the filter file as prepared in
        // compareRequest, not the original request sources. Its config holds the engine name that
        // model reads later and the metadata that readDiff returns.
        artifactSerializer.serialize(request.artifactPath(), compareRequest.from(), compareRequest.to(),
                                     compareRequest.filterFile(), new RGCompareArtifactConfig(rgCompareEngine,
                                                                                              compareConfig,
                                                                                              request.metadata(),
                                                                                              engineMetadata.objectTypes(),
                                                                                              compareRequest.schemaOptions()),
                                     differences);
        return differences;
    }

    @Override
    public DiffInfo readDiff(final Configuration config,
                             final ReadDiffRequest request,
                             final ProgressLogger progress) {
        progress.log("Reading comparison from artifact");
        // The artifact is read twice, once for its config and once for its differences.
        final RGCompareArtifactConfig artifactConfig = artifactSerializer.getArtifactConfig(request.artifactPath());
        return new DiffInfo(artifactSerializer.getDifferences(request.artifactPath()), artifactConfig.comparisonMetadata());
    }

    @Override
    public Collection<Difference> readDiffText(final Configuration config,
                                               final DiffTextRequest request,
                                               final ProgressLogger progress) {
        progress.log("Reading comparison from artifact");
        // Copied into a set so each difference id can be checked quickly. Duplicate requested ids
        // collapse into one.
        final HashSet<String> changeSet = new HashSet<>(request.changes());
        final Collection<Difference> allDifferences = artifactSerializer.getDifferences(request.artifactPath());
        // An empty change list returns every stored difference. Otherwise only differences whose
        // id was requested are kept, and requested ids that match nothing are silently ignored.
        return request.changes().isEmpty() ? allDifferences : allDifferences
            .stream()
            .filter(x -> changeSet.contains(x.id()))
            .toList();
    }

    @Override
    public ModelSummary model(final Configuration config,
                              final ApplyRequest request,
                              final ProgressLogger progress) {
        // A dry run returns three empty lists without touching the CLI, the artifact or the
        // filesystem.
        if (request.dryRun()) {
            return new ModelSummary(List.of(), List.of(), List.of());
        }

        // An unset working directory stays null and is passed to applyPatch as null.
        final Path workingDirectory =
            Optional.ofNullable(config.getWorkingDirectory())
                    .map(Path::of)
                    .orElse(null);
        final RGCompareCli compareCli = compareCliFactory.createRGCompareCli(config);

        // The engine comes from the artifact that diff wrote, so model needs no live source to
        // find it.
        final RGCompareEngineName engineName = artifactSerializer.getArtifactConfig(request.artifactPath()).engineName();
        // The target folder is prepared through the source converter before the patch is generated
        // and applied into it.
        new RGCompareSourceConverter(config, compareCli, engineName, progress.subTask("create folder"))
            .createEmptyFolder(request.target());

        final RGCompareGenerateRequest patchRequest =
            generateRequestFactory.createPatchRequest(config, request.artifactPath(), request.comparisonDirection(),
                                                      request.target(), request.changes());

        final RGComparePatch patchResult = compareCli.generatePatch(patchRequest, progress.subTask("generate patch"));
        // The patch JSON is written to a file because applyPatch takes a path, not the JSON text.
        final Path patchFile = writePatchResults(patchResult);

        compareCli.applyPatch(request.target().path(), patchFile, workingDirectory, progress.subTask("apply patch"));

        // Creations, deletions and modifications are joined in that order, and each is resolved
        // against the target path. For example, target "/model" with entry "Tables/a.sql" gives
        // "/model/Tables/a.sql". The result is returned as the third list of the summary.
        final List<String> filesChanged =
            Stream.of(patchResult.getCreations(), patchResult.getDeletions(),
                      patchResult.getModifications())
                  .flatMap(Collection::stream)
                  .map(x -> request.target().path().resolve(x.getPath()).toString())
                  .toList();
        return new ModelSummary(List.of(), List.of(), filesChanged);
    }

    @Override
    public GeneratedMigration generateVersionedMigration(final Configuration config,
                                                         final GenerateRequest request,
                                                         final ProgressLogger progress) {
        // Same steps as generateDeploymentScript. Only the final model converter differs.
        final RGCompareGenerateRequest compareRequest = generateRequestFactory.createScriptRequest(config,
                                                                                                   request.diffPath(),
                                                                                                   request.comparisonDirection(),
                                                                                                   request.changes());
        final RGCompareCli compareCli = compareCliFactory.createRGCompareCli(config);
        // The script text comes back in the result and is written by writeScript before the result
        // is converted, so the returned object points at an existing file.
        final RGCompareGenerateScriptResult result = compareCli.generateScript(compareRequest, progress.subTask("generate"));
        writeScript(config, request.scriptPath(), result);
        return RGCompareGenerateScriptResultModelConverter.toGeneratedMigration(result, request.scriptPath());
    }

    @Override
    public GeneratedDeploymentScript generateDeploymentScript(final Configuration config,
                                                              final GenerateRequest request,
                                                              final ProgressLogger progress) {
        final RGCompareGenerateRequest compareRequest = generateRequestFactory.createScriptRequest(config,
                                                                                                   request.diffPath(),
                                                                                                   request.comparisonDirection(),
                                                                                                   request.changes());
        final RGCompareCli compareCli = compareCliFactory.createRGCompareCli(config);
        final RGCompareGenerateScriptResult result = compareCli.generateScript(compareRequest, progress.subTask("generate"));
        writeScript(config, request.scriptPath(), result);
        return RGCompareGenerateScriptResultModelConverter.toGeneratedDeploymentScript(result, request.scriptPath());
    }

    @Override
    public Collection<GeneratedMigration> generateRepeatable(final Configuration config,
                                                             final GenerateRepeatableRequest request,
                                                             final ProgressLogger progress) {
        // Differences are read from the artifact, and only those whose id is a key in
        // repeatableFilePaths produce a file. Others are skipped.
        return artifactSerializer.getDifferences(request.diffPath()).stream()
                                 .filter(diff -> request.repeatableFilePaths().containsKey(diff.id()))
                                 .map(diff -> {
                                     final Path filePath = request.repeatableFilePaths().get(diff.id());
                                     final String sql;
                                     // From source to target, a DELETE writes an empty file and
                                     // any other type writes the from definition. In the other
                                     // direction, the type is reversed first: if the reversed type
                                     // is DELETE the file is empty, otherwise it gets the to
                                     // definition.
                                     if (request.comparisonDirection() == ComparisonDirection.SOURCE_TO_TARGET) {
                                         sql = diff.differenceType() == DifferenceType.DELETE
                                             ? "" : diff.from().definition();
                                     } else {
                                         sql = diff.differenceType().reverse() == DifferenceType.DELETE
                                             ? "" : diff.to().definition();
                                     }
                                     try {
                                         // getParent is null for a bare file name such as
                                         // "R__x.sql", so directory creation is skipped for it.
                                         if (filePath.getParent() != null) {
                                             Files.createDirectories(filePath.getParent());
                                         }
                                         // CREATE with TRUNCATE_EXISTING overwrites earlier
                                         // content, so an empty sql string still leaves an empty
                                         // file in place.
                                         Files.writeString(filePath, sql, config.getEncoding(), StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                                     } catch (final IOException e) {
                                         // I/O failures are rethrown as
                                         // COMPARISON_FILESYSTEM_ERROR, which ends the stream at
                                         // the first failing file. Files written before it remain
                                         // on disk.
                                         throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FILESYSTEM_ERROR);
                                     }
                                     // Each result carries only the written file path, with null
                                     // and empty lists for the other fields.
                                     return new GeneratedMigration(filePath.toString(), null, List.of(), List.of());
                                 })
                                 .toList();
    }

    private Path writePatchResults(final RGComparePatch patchResult) {
        try {
            // The temp file is only marked for deletion when the JVM exits, so it stays on disk
            // after the patch has been applied.
            final Path outFile = Files.createTempFile("flyway-rgcompare-apply", ".patch.json");
            outFile.toFile().deleteOnExit();
            // The patch text is written with the platform default charset, unlike scripts, which
            // use the configured encoding.
            Files.writeString(outFile, patchResult.getPatchJson(), StandardOpenOption.CREATE,
                              StandardOpenOption.TRUNCATE_EXISTING);
            return outFile;
        } catch (final IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FILESYSTEM_ERROR);
        }
    }

    private void writeScript(final Configuration config, final Path outputPath,
                             final RGCompareGenerateScriptResult scriptResult) {
        try {
            // A parent directory is created only when the path has one, as with repeatable files.
            if (outputPath.getParent() != null) {
                Files.createDirectories(outputPath.getParent());
            }
            // With no open options, writeString creates the file or truncates an existing one,
            // using the configured encoding.
            Files.writeString(outputPath, scriptResult.script(), config.getEncoding());
        } catch (final IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FILESYSTEM_ERROR);
        }
    }
}
