/*
 * Answers, for each kind of comparison source, whether the compare CLI for this configuration can
 * handle it. Database, snapshot and schema-model sources are checked by resolving their engine
 * name with the injected visitor and looking it up in the CLI's engine list, which is fetched
 * afresh on each check. Empty sources and empty or missing schema-model folders are accepted
 * outright. Schema-model folders that hold either database info file are refused before any engine
 * lookup.
 */
package org.flywaydb.compare.rg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliFactory;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.comparison.core.models.sources.ComparisonSourceVisitor;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class RGCompareHandlesComparisonSourceVisitor implements ComparisonSourceVisitor<Boolean> {
    private static final String SQLSERVER_SCHEMA_MODEL_FILE_NAME = "RedGateDatabaseInfo.xml";
    private static final String ORACLE_SCHEMA_MODEL_FILE_NAME = "DatabaseInformation.xml";

    /**
     * Lombok generates a public constructor that takes these three fields in this order.
     */
    private final Configuration config;
    private final RGCompareCliFactory rgCompareCliFactory;
    private final RGCompareEngineNameVisitor engineNameVisitor;

    @Override
    public Boolean visit(EmptyComparisonSource emptyComparisonSource) {
        return true;
    }

    @Override
    public Boolean visit(DatabaseComparisonSource databaseComparisonSource) {
        // A URL that yields no engine name means unsupported.
        return engineNameVisitor.visit(databaseComparisonSource)
                                .map(this::isEngineSupported)
                                .orElse(false);
    }

    @Override
    public Boolean visit(SchemaModelComparisonSource schemaModelComparisonSource) {
        try {
            // treat an empty dir as an empty source
            if (!directoryContainsContents(schemaModelComparisonSource.path())) {
                return true;
            }

            // schema models containing these database info files are not handled here
            if (Files.exists(schemaModelComparisonSource.path().resolve(ORACLE_SCHEMA_MODEL_FILE_NAME))
                    || Files.exists(schemaModelComparisonSource.path().resolve(SQLSERVER_SCHEMA_MODEL_FILE_NAME))) {
                return false;
            }

            // Otherwise model.json decides, and a folder without a readable engine name is
            // refused.
            return engineNameVisitor.visit(schemaModelComparisonSource)
                                    .map(this::isEngineSupported)
                                    .orElse(false);
        } catch (IOException e) {
            // Only the folder scan throws IOException here; it surfaces as a filesystem error
            // instead of false.
            throw new FlywayException("Error accessing schema model location", e, CompareErrorCode.COMPARISON_FILESYSTEM_ERROR);
        }
    }

    @Override
    public Boolean visit(SnapshotComparisonSource snapshotComparisonSource) {
        return engineNameVisitor.visit(snapshotComparisonSource)
                                .map(this::isEngineSupported)
                                .orElse(false);
    }

    private Boolean isEngineSupported(RGCompareEngineName engineName) {
        return getSupportedEngines().contains(engineName);
    }

    /**
     * Creates a CLI and queries its engines on every call, so each support check calls into the
     * CLI.
     */
    private List<RGCompareEngineName> getSupportedEngines() {
        return this.rgCompareCliFactory.createRGCompareCli(config).listEngines();
    }

    /**
     * A missing path counts as empty. Files.walk yields the root itself first, so any other entry
     * at any depth, file or subfolder, means the folder has contents.
     */
    private boolean directoryContainsContents(Path path) throws IOException {
        if (!Files.exists(path)) {
            return false;
        }

        try (Stream<Path> paths = Files.walk(path)) {
            return paths.anyMatch(p -> !p.equals(path));
        }
    }
}
