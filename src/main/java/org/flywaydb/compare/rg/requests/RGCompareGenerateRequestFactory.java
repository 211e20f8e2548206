/*
 * Builds generate requests from a stored comparison artifact by reading back the saved source,
 * target, filter and config from the diff path. Both methods lay out arguments in the same order:
 * two positional paths, the stdin flag, schema options, the filter option, then engine options.
 * The patch variant writes changes into a live schema model folder, while the script variant uses
 * both saved sides and swaps them when the direction is reversed. The artifact config supplies the
 * engine name, schema options and engine settings.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.flywaydb.compare.rg.RGCompareArtifactSerializer;
import org.flywaydb.compare.rg.models.RGCompareArtifactConfig;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.utils.RGCompareOptionUtils;
import org.flywaydb.comparison.core.models.ComparisonDirection;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.core.api.configuration.Configuration;

@RequiredArgsConstructor
public class RGCompareGenerateRequestFactory {

    /**
     * Resolves file locations inside a diff artifact and reads its saved config; the no-arg
     * constructor creates one, the Lombok constructor lets a caller supply it.
     */
    private final RGCompareArtifactSerializer artifactSerializer;

    public RGCompareGenerateRequestFactory() {
        artifactSerializer = new RGCompareArtifactSerializer();
    }

    @SneakyThrows
    public RGCompareGenerateRequest createPatchRequest(final Configuration config,
                                                       final Path diffPath,
                                                       final ComparisonDirection direction,
                                                       final SchemaModelComparisonSource target,
                                                       final Collection<String> changes) {
        // The side changes are taken from: saved source for SOURCE_TO_TARGET, otherwise saved
        // target; the second positional path is the live schema model.
        final Path sourcePath = direction == ComparisonDirection.SOURCE_TO_TARGET
            ? artifactSerializer.getSource(diffPath)
            : artifactSerializer.getTarget(diffPath);

        final Path filterFile = artifactSerializer.getFilter(diffPath);

        final RGCompareArtifactConfig artifactConfig = artifactSerializer.getArtifactConfig(diffPath);
        final ArrayList<String> options = new ArrayList<>(List.of(sourcePath.toString(),
            target.path().toString(),
            "--objects-via-stdin"
        ));
        // Saved schema options are taken for the given direction before being turned into
        // engine-specific arguments.
        options.addAll(artifactConfig.schemaOptions()
            .withDirection(direction)
            .getOptions(artifactConfig.engineName()));
        options.addAll(getFilterFileOptions(artifactConfig.engineName(), filterFile));
        options.addAll(RGCompareOptionUtils.getOptions(artifactConfig.engineName(), artifactConfig.config()));
        // Only patch requests pass the schema model format, e.g. format X adds --option
        // experimental-format=X; null adds nothing.
        if (artifactConfig.config().getSchemaModelFormat() != null) {
            options.addAll(List.of(
                "--option",
                "experimental-format=" + artifactConfig.config().getSchemaModelFormat()
            ));
        }

        return new RGCompareGenerateRequest(
            options,
            getWorkingDirectory(config),
            changes,
            filterFile
        );
    }

    @SneakyThrows
    public RGCompareGenerateRequest createScriptRequest(final Configuration config,
                                                        final Path diffPath,
                                                        final ComparisonDirection direction,
                                                        final Collection<String> changes) {
        // Positional order is from-side then to-side, so TARGET_TO_SOURCE puts the saved target
        // first and the saved source second.
        final Path sourcePath = direction == ComparisonDirection.SOURCE_TO_TARGET
            ? artifactSerializer.getSource(diffPath)
            : artifactSerializer.getTarget(diffPath);

        final Path targetPath = direction == ComparisonDirection.SOURCE_TO_TARGET
            ? artifactSerializer.getTarget(diffPath)
            : artifactSerializer.getSource(diffPath);

        final Path filterFile = artifactSerializer.getFilter(diffPath);

        final RGCompareArtifactConfig artifactConfig = artifactSerializer.getArtifactConfig(diffPath);
        final ArrayList<String> options = new ArrayList<>(List.of(sourcePath.toString(),
            targetPath.toString(),
            "--objects-via-stdin"
        ));
        options.addAll(artifactConfig.schemaOptions()
            .withDirection(direction)
            .getOptions(artifactConfig.engineName()));
        options.addAll(getFilterFileOptions(artifactConfig.engineName(), filterFile));
        options.addAll(RGCompareOptionUtils.getOptions(artifactConfig.engineName(), artifactConfig.config()));

        return new RGCompareGenerateRequest(
            options,
            getWorkingDirectory(config),
            changes,
            filterFile
        );
    }

    /**
     * Turns the filter path into one --option pair, e.g. ORACLE gives filter_file=/w/Filter.scpf
     * and other engines filter-file=/w/filter.rgf; a null path, when the artifact has no filter,
     * yields an empty list.
     */
    private static List<String> getFilterFileOptions(final RGCompareEngineName engineName,
                                                     final Path filterFile) {
        if (filterFile != null) {
            final String property = engineName.equals(RGCompareEngineName.ORACLE) ? "filter_file" : "filter-file";
            return List.of("--option", property + "=" + filterFile);
        }

        return List.of();
    }

    /**
     * Null when the configuration has no working directory.
     */
    private static Path getWorkingDirectory(final Configuration config) {
        return Optional.ofNullable(config.getWorkingDirectory())
            .map(Path::of)
            .orElse(null);
    }
}
