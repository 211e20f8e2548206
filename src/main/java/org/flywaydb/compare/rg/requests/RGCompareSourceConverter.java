/*
 * Turns each kind of comparison source into a file path that the compare CLI can read. Empty,
 * live-database and schema-model sources are rendered by the CLI into a fresh temporary model
 * file, while a snapshot is already a file and its path is returned as is. Every CLI-backed path
 * follows the same steps: create a temp file, build engine-specific extra options, then run one
 * CLI command that writes into that file. Extra options are added only for the Oracle engine: a
 * schema list and an ignore-rules file. createEmptyFolder seeds a schema-model directory with a
 * default model unless a model.json is already there.
 */
package org.flywaydb.compare.rg.requests;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.utils.RGCompareConstants;
import org.flywaydb.compare.rg.utils.RGCompareDefaultFileUtils;
import org.flywaydb.compare.rg.utils.cli.RGCompareCli;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.comparison.core.models.sources.ComparisonSourceVisitor;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.configuration.ConfigUtils;

@AllArgsConstructor
public class RGCompareSourceConverter implements ComparisonSourceVisitor<Path> {
    final protected Configuration config;
    /**
     * Not final, unlike the other fields; the V2 subclass passes the same CLI object here and
     * keeps its own typed reference to it.
     */
    private RGCompareCli rgCompareCli;
    final protected RGCompareEngineName rgCompareEngineName;
    final protected ProgressLogger progress;

    @Override
    public Path visit(EmptyComparisonSource emptyComparisonSource) {
        // The CLI writes the engine's default model into the temp file, and that file's path
        // becomes the comparison side.
        Path outFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(emptyComparisonSource);
        rgCompareCli.modelDefault(rgCompareEngineName, additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        return outFile;
    }

    @Override
    public Path visit(DatabaseComparisonSource databaseComparisonSource) {
        Path outFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(databaseComparisonSource);
        // Connection details come straight from the source's environment; the CLI builds the model
        // from the live database.
        rgCompareCli.modelLive(databaseComparisonSource.environment().getUrl(), databaseComparisonSource.environment().getUser(),
                databaseComparisonSource.environment().getPassword(), additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        return outFile;
    }

    @Override
    public Path visit(SchemaModelComparisonSource schemaModelComparisonSource) {
        Path outFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(schemaModelComparisonSource);
        // A path counts as a schema model only when both the directory and its model.json exist.
        // Otherwise the engine's default model is produced instead, so the comparison still has a
        // model on that side.
        Path modelPath = schemaModelComparisonSource.path().resolve("model.json");
        if (Files.exists(schemaModelComparisonSource.path()) && Files.exists(modelPath))
            rgCompareCli.modelFolder(schemaModelComparisonSource.path(), additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        else
            rgCompareCli.modelDefault(rgCompareEngineName, additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        return outFile;
    }

    @Override
    public Path visit(SnapshotComparisonSource snapshotComparisonSource) {
        // No CLI call and no temp file are involved: the snapshot file is used directly.
        return snapshotComparisonSource.path();
    }

    /**
     * Returns at once if the folder already holds model.json. Files.createDirectory makes only the
     * last path level, so a missing parent directory ends in a FlywayException. A directory that
     * exists but lacks model.json is not recreated, and a default model is still generated into
     * it.
     */
    public void createEmptyFolder(SchemaModelComparisonSource schemaModel) {
        Path modelPath = schemaModel.path().resolve("model.json");
        if (Files.exists(schemaModel.path()) && Files.exists(modelPath)) {
            return;
        }
        try {
            if (!Files.exists(schemaModel.path())) {
                Files.createDirectory(schemaModel.path());
            }
        } catch (IOException e) {
            throw new FlywayException("Failed to create schema model directory: " + schemaModel.path(),
                    e,
                    CompareErrorCode.COMPARISON_APPLY_TO_TARGET_FAILED
            );
        }

        createDefaultFolder(schemaModel);
    }

    /**
     * The order of these two CLI steps matters: the engine's default model is first written to a
     * temp file, then generateFolder expands that file into schemaModel.path(). The second step
     * reads the first step's output.
     */
    protected void createDefaultFolder(SchemaModelComparisonSource schemaModel) {
        Path tempModelFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(schemaModel);
        rgCompareCli.modelDefault(rgCompareEngineName, additionalOptions, getWorkingDirectoryAsPath(), tempModelFile, progress);
        rgCompareCli.generateFolder(tempModelFile, schemaModel.path(), getWorkingDirectoryAsPath(), progress);
    }

    /**
     * Each call makes a new uniquely named file that is removed when the JVM exits. An IOException
     * becomes a FlywayException with a filesystem error code.
     */
    protected Path createOutFile() {
        try {
            Path outFile = Files.createTempFile("flyway-rgcompare", ".model");
            outFile.toFile().deleteOnExit();
            return outFile;
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FILESYSTEM_ERROR);
        }
    }

    /**
     * Any engine other than Oracle gets an immutable empty list, so the CLI receives no extra
     * options.
     */
    protected List<String> getAdditionalOptions(ComparisonSource comparisonSource) {
        if (!rgCompareEngineName.equals(RGCompareEngineName.ORACLE))
            return List.of();
        return getAdditionalOptionsForOracle(config, comparisonSource.getSchemas());
    }

    /**
     * Example: schemas [HR, SALES] and an ignore-rules path P give ["--option",
     * "schemas=HR,SALES", "--option", "ignore_rules_file=P"]. Null or empty schemas drop the first
     * pair, and a null path drops the second.
     */
    public static List<String> getAdditionalOptionsForOracle(Configuration config, Collection<String> schemas) {
        ArrayList<String> options = new ArrayList<>();
        if (schemas != null && !schemas.isEmpty()) {
            options.addAll(List.of("--option", "schemas=" + String.join(",", schemas)));
        }
        String ignoreRulesPath = getIgnoreRulesFile(config);
        if (ignoreRulesPath != null) {
            options.addAll(List.of("--option", "ignore_rules_file=" + ignoreRulesPath));
        }
        return options;
    }

    /**
     * There are three cases. A configured name equal to the default file name is resolved against
     * the working directory and is used only if that file exists. Any other configured name is
     * resolved and returned without checking that it exists. When no name is configured, the
     * default locations are searched. A null result means no ignore-rules option.
     */
    private static String getIgnoreRulesFile(Configuration config) {
        RedgateCompareConfigurationExtension compareConfig = config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);
        String ignoreRulesFile = compareConfig.getOracle().getIgnoreRulesFile();
        if (ignoreRulesFile != null) {
            String ignoreRulesFilePath = ConfigUtils.getFilenameWithWorkingDirectory(ignoreRulesFile, config);
            if (ignoreRulesFile.equals(RGCompareConstants.IGNORE_RULES_FILE_NAME_DEFAULT)) {
                if (Files.exists(Path.of(ignoreRulesFilePath)))
                    return ignoreRulesFilePath;
                return null;
            } else {
                return ignoreRulesFilePath;
            }
        } else {
            return RGCompareDefaultFileUtils.findDefaultFile(config, RGCompareConstants.IGNORE_RULES_FILE_NAME_DEFAULT);
        }
    }

    /**
     * Returns null when the configuration has no working directory; the CLI calls accept that
     * null.
     */
    protected Path getWorkingDirectoryAsPath() {
        return Optional.ofNullable(config.getWorkingDirectory()).map(workingDirectory -> Path.of(workingDirectory)).orElse(null);
    }

}
