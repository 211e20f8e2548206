/*
 * Turns two comparison sources and the Flyway configuration into a compare request. Each source is
 * first registered through a converter visitor that yields a path; engine options, schema options
 * and an optional filter option are then appended in that order. Schema handling decides whether
 * both sides use the same schema names or one schema is mapped to another, and rejects
 * combinations the engine cannot handle. The filter file comes from explicit settings,
 * engine-specific settings, or a default file name found on disk.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareSchemaOptions;
import org.flywaydb.compare.rg.utils.RGCompareDefaultFileUtils;
import org.flywaydb.compare.rg.utils.RGCompareOptionUtils;
import org.flywaydb.compare.rg.utils.cli.RGCompareCli;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliFactory;
import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.CoreErrorCode;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.internal.configuration.ConfigUtils;
import org.flywaydb.core.internal.util.StringUtils;

@RequiredArgsConstructor
public class RGCompareRequestFactory {

    private static final Log LOG = LogFactory.getLog(RGCompareRequestFactory.class);

    /**
     * Creates the CLI that the source converters use to register each side.
     */
    private final RGCompareCliFactory compareCliFactory;

    public RGCompareRequest createRequest(
        final RGCompareEngineData engineData,
        final ComparisonSource from,
        final ComparisonSource to,
        final Configuration config,
        final ProgressLogger progress) {

        final RGCompareCli compareCli = compareCliFactory.createRGCompareCli(config);

        final Path workingDirectory = Optional.ofNullable(config.getWorkingDirectory())
            .map(Path::of)
            .orElse(null);

        // Two progress steps, one per side; the source is registered before the target, each under
        // its own subtask.
        progress.pushSteps(2);
        final Path fromPath = from.visit(new RGCompareSourceConverter(config, compareCli, engineData.engineName(), progress.subTask("register source")));
        final Path toPath = to.visit(new RGCompareSourceConverter(config, compareCli, engineData.engineName(), progress.subTask("register target")));

        final ArrayList<String> options = new ArrayList<>(RGCompareOptionUtils.getOptions(engineData.engineName(), config));

        // May throw for unsupported schema combinations, which happens only after both sides have
        // been registered.
        final RGCompareSchemaOptions schemaOptions = createSchemaOptions(engineData, from, to);
        options.addAll(schemaOptions.getOptions(engineData.engineName()));

        final Path filterFile = getFilterFile(config, engineData.engineName());
        if (filterFile != null) {
            // ORACLE takes filter_file, other engines filter-file, e.g. --option
            // filter-file=/w/filter.rgf.
            final String property = engineData.engineName().equals(RGCompareEngineName.ORACLE) ? "filter_file" : "filter-file";
            options.addAll(List.of("--option", property + "=" + filterFile));
        }

        return new RGCompareRequest(
            fromPath,
            toPath,
            options,
            workingDirectory,
            filterFile,
            schemaOptions
        );
    }

    /**
     * A side with no schemas borrows the other's, e.g. from [sales] and to null give [sales] on
     * both, which then count as equal. Checks run in order: none at all gives empty options;
     * omitSchemaNames with one schema each maps them; equal lists need no mapping; otherwise
     * mapping needs omitSchemaNames, one schema per side and an engine other than SQLSERVER.
     */
    protected static RGCompareSchemaOptions createSchemaOptions(
        final RGCompareEngineData engineData,
        final ComparisonSource from,
        final ComparisonSource to
    ) {
        final Collection<String> fromSchemas = orSchemas(from.getSchemas(), to.getSchemas());
        final Collection<String> toSchemas = orSchemas(to.getSchemas(), from.getSchemas());

        if (fromSchemas.isEmpty() && toSchemas.isEmpty()) {
            return RGCompareSchemaOptions.empty();
        }

        // E.g. [sales] -> [sales_dev] with omitSchemaNames returns a mapping here even for
        // SQLSERVER, because this check comes before the SQL Server rejection.
        if (engineData.omitSchemaNames() && fromSchemas.size() == 1 && toSchemas.size() == 1) {
            LOG.info("Source schemas are mapped to target schemas as follows: "
                + fromSchemas.iterator().next() + " -> " + toSchemas.iterator().next());

            return new RGCompareSchemaOptions(fromSchemas, toSchemas, true);
        }

        if (fromSchemas.equals(toSchemas)) {
            LOG.info("The same schemas are being used in source and target: " + String.join(", ", fromSchemas));

            return new RGCompareSchemaOptions(fromSchemas, toSchemas, false);
        }


        if (!engineData.omitSchemaNames()) {
            throw new FlywayException("Different schemas have been specified for source and target and schema mapping is not supported for this database type. " +
                "Source schemas: " + String.join(", ", fromSchemas) + ". " +
                "Target schemas: " + String.join(", ", toSchemas) + ".", CoreErrorCode.CONFIGURATION);
        }

        if (fromSchemas.size() > 1 || toSchemas.size() > 1) {
            throw new FlywayException("Different schemas have been specified for source and target and schema mapping is not supported for multiple schemas.  " +
                "Source schemas: " + String.join(", ", fromSchemas) + ". " +
                "Target schemas: " + String.join(", ", toSchemas) + ".", CoreErrorCode.CONFIGURATION);
        }

        if (engineData.engineName().equals(RGCompareEngineName.SQLSERVER)) {
            throw new FlywayException("RedgateCompare does not support specifying schemas for SQL Server databases", CoreErrorCode.CONFIGURATION);
        }

        return new RGCompareSchemaOptions(fromSchemas, toSchemas, true);
    }

    /**
     * Order: the general filterFile setting, then for ORACLE or SQLSERVER the engine-specific one
     * when the general one is blank, then a default file lookup. Default names are Filter.scpf for
     * ORACLE and SQLSERVER, filter.rgf otherwise.
     */
    protected static Path getFilterFile(final Configuration config, final RGCompareEngineName engine) {
        final RedgateCompareConfigurationExtension compareConfig = config.getPluginRegister()
            .getPlugin(RedgateCompareConfigurationExtension.class);

        String filterFile = compareConfig.getFilterFile();

        if (engine.equals(RGCompareEngineName.ORACLE) && !StringUtils.hasText(filterFile)) {
            filterFile = compareConfig.getOracle().getFilterFile();
        } else if (engine.equals(RGCompareEngineName.SQLSERVER) && !StringUtils.hasText(filterFile)) {
            filterFile = compareConfig.getSqlServer().getFilterFile();
        }

        final String defaultFilterName = engine.equals(RGCompareEngineName.ORACLE)
            || engine.equals(RGCompareEngineName.SQLSERVER)
            ? "Filter.scpf" : "filter.rgf";

        if (StringUtils.hasText(filterFile)) {
            final Path filterFilePath = Path.of(ConfigUtils.getFilenameWithWorkingDirectory(filterFile, config));

            // A configured name equal to the default is used only if the file exists, e.g. a
            // missing Filter.scpf gives null, while a missing custom.scpf is still returned.
            if (filterFile.equals(defaultFilterName)) {
                if (Files.exists(filterFilePath)) {
                    return filterFilePath;
                }

                return null;
            }

            return filterFilePath;
        }

        // No configured name: null when the default file is not found.
        return Optional.ofNullable(RGCompareDefaultFileUtils.findDefaultFile(config, defaultFilterName))
            .map(Path::of)
            .orElse(null);
    }

    /**
     * Falls back to B only when A is null or empty; if both are, the result is an empty list.
     */
    private static Collection<String> orSchemas(final Collection<String> schemasA, final Collection<String> schemasB) {
        final Collection<String> notNullA = schemasA == null ? List.of() : schemasA;
        final Collection<String> notNullB = schemasB == null ? List.of() : schemasB;

        return notNullA.isEmpty() ? notNullB : notNullA;
    }
}
