/*
 * Extends the request factory to register sources through the V2 CLI and to name an artifact file
 * for the compare run to write; schema and filter handling reuse the parent's static helpers.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareSchemaOptions;
import org.flywaydb.compare.rg.utils.RGCompareOptionUtils;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliV2;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliV2FactoryImpl;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.configuration.Configuration;

public class RGCompareRequestFactoryV2 extends RGCompareRequestFactory {

    /**
     * The same factory object passed to the parent, kept under its concrete type so
     * createRequestV2 can obtain an RGCompareCliV2.
     */
    private final RGCompareCliV2FactoryImpl compareCliV2Factory;

    public RGCompareRequestFactoryV2(final RGCompareCliV2FactoryImpl compareCliFactory) {
        super(compareCliFactory);
        compareCliV2Factory = compareCliFactory;
    }

    public RGCompareRequestV2 createRequestV2(
        final RGCompareEngineData engineData,
        final ComparisonSource from,
        final ComparisonSource to,
        final Configuration config,
        final Path artifactToCreate,
        final ProgressLogger progress) {

        // Unlike the inherited createRequest, sources here go through RGCompareSourceConverterV2
        // with the V2 CLI.
        final RGCompareCliV2 compareCli = compareCliV2Factory.createRGCompareCli(config);

        final Path workingDirectory = Optional.ofNullable(config.getWorkingDirectory())
            .map(Path::of)
            .orElse(null);

        // One progress step per side; the source is registered before the target.
        progress.pushSteps(2);
        final Path fromPath = from.visit(new RGCompareSourceConverterV2(config, compareCli, engineData.engineName(), progress.subTask("register source")));
        final Path toPath = to.visit(new RGCompareSourceConverterV2(config, compareCli, engineData.engineName(), progress.subTask("register target")));

        final ArrayList<String> options = new ArrayList<>(RGCompareOptionUtils.getOptions(engineData.engineName(), config));

        // Schema checks may throw after both sides are registered; the rules are those of
        // createSchemaOptions.
        final RGCompareSchemaOptions schemaOptions = createSchemaOptions(engineData, from, to);
        options.addAll(schemaOptions.getOptions(engineData.engineName()));

        final Path filterFile = getFilterFile(config, engineData.engineName());
        if (filterFile != null) {
            // ORACLE takes filter_file, other engines filter-file.
            final String property = engineData.engineName().equals(RGCompareEngineName.ORACLE) ? "filter_file" : "filter-file";
            options.addAll(List.of("--option", property + "=" + filterFile));
        }

        // artifactToCreate is stored as artifactPath and becomes the --output-filename argument in
        // toArgs.
        return new RGCompareRequestV2(
            fromPath,
            toPath,
            options,
            workingDirectory,
            filterFile,
            artifactToCreate,
            schemaOptions
        );
    }
}
