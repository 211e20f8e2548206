/*
 * Converts comparison sources the same way as its parent, but sends every CLI call to the V2
 * commands of RGCompareCliV2. Live-database models also receive the static data tables from the
 * plugin configuration. Snapshot handling and the temp-file and option helpers are inherited
 * unchanged. Because the parent's createEmptyFolder calls the overridden createDefaultFolder,
 * seeding a schema-model folder also goes through the V2 commands.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliV2;
import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.comparison.core.config.StaticDataTableModel;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.configuration.Configuration;

public class RGCompareSourceConverterV2 extends RGCompareSourceConverter {
    /**
     * Shadows the parent's private field with the V2 type, so the V2 methods can be called without
     * a cast. Both fields hold the same object.
     */
    private final RGCompareCliV2 rgCompareCli;

    public RGCompareSourceConverterV2(Configuration config, RGCompareCliV2 rgCompareCli, RGCompareEngineName rgCompareEngineName, ProgressLogger progress) {
        super(config, rgCompareCli, rgCompareEngineName, progress);
        this.rgCompareCli = rgCompareCli;
    }

    @Override
    public Path visit(EmptyComparisonSource emptyComparisonSource) {
        Path outFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(emptyComparisonSource);
        rgCompareCli.modelDefaultV2(rgCompareEngineName, additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        return outFile;
    }

    @Override
    public Path visit(DatabaseComparisonSource databaseComparisonSource) {
        Path outFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(databaseComparisonSource);
        // Static data tables are read from the plugin configuration on each call and passed to
        // modelLiveV2 together with the connection details.
        RedgateCompareConfigurationExtension compareConfig = config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);
        List<StaticDataTableModel> staticDataTables = compareConfig.getStaticDataTables();
        rgCompareCli.modelLiveV2(databaseComparisonSource.environment().getUrl(), databaseComparisonSource.environment().getUser(),
                databaseComparisonSource.environment().getPassword(), additionalOptions, staticDataTables, getWorkingDirectoryAsPath(), outFile, progress);
        return outFile;
    }

    @Override
    public Path visit(SchemaModelComparisonSource schemaModelComparisonSource) {
        Path outFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(schemaModelComparisonSource);
        // Same rule as the parent: only a directory that contains model.json is read as a model
        // folder; otherwise the engine's default model is used.
        Path modelPath = schemaModelComparisonSource.path().resolve("model.json");
        if (Files.exists(schemaModelComparisonSource.path()) && Files.exists(modelPath))
            rgCompareCli.modelFolderV2(schemaModelComparisonSource.path(), additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        else
            rgCompareCli.modelDefaultV2(rgCompareEngineName, additionalOptions, getWorkingDirectoryAsPath(), outFile, progress);
        return outFile;
    }


    /**
     * Keeps the parent's two-step order, writing a default model to a temp file and then
     * generating the folder from it, using the V2 commands.
     */
    @Override
    protected void createDefaultFolder(SchemaModelComparisonSource schemaModel) {
        Path tempModelFile = createOutFile();
        List<String> additionalOptions = getAdditionalOptions(schemaModel);
        rgCompareCli.modelDefaultV2(rgCompareEngineName, additionalOptions, getWorkingDirectoryAsPath(), tempModelFile, progress);
        rgCompareCli.generateFolderV2(tempModelFile, schemaModel.path(), getWorkingDirectoryAsPath(), progress);
    }
}
