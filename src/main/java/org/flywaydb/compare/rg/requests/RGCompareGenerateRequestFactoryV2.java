/*
 * Builds requests for artifacts whose path is handed straight to the CLI instead of separate saved
 * source and target files. Each method reads the artifact config before building any arguments, so
 * an unreadable artifact fails early. omit-schema-names is the one saved setting passed on, and
 * only by patch and script requests. Patch and diff-text requests carry the object ids for
 * standard input; the script request returns a record whose toArgs adds output file and encoding.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.flywaydb.compare.rg.RGCompareArtifactSerializerV2;
import org.flywaydb.compare.rg.models.RGCompareArtifactConfigV2;
import org.flywaydb.comparison.core.models.ComparisonDirection;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;

@RequiredArgsConstructor
public class RGCompareGenerateRequestFactoryV2 {

    /**
     * Reads the saved config from an artifact path; supplied by a caller or created by the no-arg
     * constructor.
     */
    private final RGCompareArtifactSerializerV2 artifactSerializer;

    public RGCompareGenerateRequestFactoryV2() {
        artifactSerializer = new RGCompareArtifactSerializerV2();
    }

    @SneakyThrows
    public RGCompareGenerateRequestV2 createPatchRequest(final Configuration config,
                                                         final Path diffPath,
                                                         final ComparisonDirection direction,
                                                         final SchemaModelComparisonSource target,
                                                         final Collection<String> changes) {
        // A reversed patch is rejected before the artifact is read.
        if (direction == ComparisonDirection.TARGET_TO_SOURCE) {
            throw new FlywayException("Reverse direction apply to schema model not currently supported");
        }

        final RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(diffPath);
        // The artifact path is the first positional argument and the schema model folder the
        // second.
        final ArrayList<String> options = new ArrayList<>(List.of(diffPath.toString(),
            target.path().toString(),
            "--objects-via-stdin"
        ));
        // Added only when the artifact recorded a value, e.g. true gives --option
        // omit-schema-names=true; null adds nothing.
        if (artifactConfig.omitSchemaNames() != null) {
            options.addAll(List.of(
                "--option",
                "omit-schema-names=" + artifactConfig.omitSchemaNames()
            ));
        }

        return new RGCompareGenerateRequestV2(
            options,
            getWorkingDirectory(config),
            changes
        );
    }

    @SneakyThrows
    public RGCompareGenerateScriptRequestV2 createScriptRequest(final Configuration config,
                                                                final Path artifactPath,
                                                                final ComparisonDirection direction,
                                                                final Collection<String> changes,
                                                                final Path outputFilePath,
                                                                final String encoding) {
        final RGCompareArtifactConfigV2 artifactConfig = artifactSerializer.getArtifactConfig(artifactPath);
        // Starts empty because the artifact path, stdin flag and output settings are put in front
        // later by toArgs of the returned record.
        final ArrayList<String> options = new ArrayList<>();
        if (artifactConfig.omitSchemaNames() != null) {
            options.addAll(List.of(
                "--option",
                "omit-schema-names=" + artifactConfig.omitSchemaNames()
            ));
        }
        // Here the reverse direction becomes a --reverse flag, whereas the patch request refuses
        // it.
        if (direction == ComparisonDirection.TARGET_TO_SOURCE) {
            options.add("--reverse");
        }

        return new RGCompareGenerateScriptRequestV2(
            artifactPath,
            options,
            getWorkingDirectory(config),
            changes,
            outputFilePath,
            encoding
        );
    }

    @SneakyThrows
    public RGCompareGenerateRequestV2 createDiffTextRequest(final Configuration config,
                                                            final Path artifactPath,
                                                            final Collection<String> changes) {

        // Reads the artifact config so an invalid artifact fails early
        artifactSerializer.getArtifactConfig(artifactPath);
        // Only the artifact path and the stdin flag; no configuration options are passed for diff
        // text.
        final ArrayList<String> options = new ArrayList<>(List.of(artifactPath.toString(), "--objects-via-stdin"));

        return new RGCompareGenerateRequestV2(options, getWorkingDirectory(config), changes);
    }

    /**
     * Null when no working directory is configured.
     */
    private static Path getWorkingDirectory(final Configuration config) {
        return Optional.ofNullable(config.getWorkingDirectory()).map(Path::of).orElse(null);
    }
}
