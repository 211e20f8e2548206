/*
 * Works out which database engine a comparison source uses, returning an empty Optional when it
 * cannot. A database is identified from its JDBC URL, and a schema model from the database-engine
 * key of the folder's model.json. A snapshot is identified from the same key when the whole file
 * parses as JSON; empty sources have no engine.
 */
package org.flywaydb.compare.rg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.utils.JdbcUrlUtils;
import org.flywaydb.comparison.core.models.sources.ComparisonSourceVisitor;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;
import org.flywaydb.core.internal.util.JsonUtils;

class RGCompareEngineNameVisitor implements ComparisonSourceVisitor<Optional<RGCompareEngineName>> {

    @Override
    public Optional<RGCompareEngineName> visit(EmptyComparisonSource emptyComparisonSource) {
        return Optional.empty();
    }

    @Override
    public Optional<RGCompareEngineName> visit(DatabaseComparisonSource databaseComparisonSource) {
        String url = databaseComparisonSource.environment().getUrl();
        // The URL's subprotocol becomes the engine name as it stands; a URL without one gives
        // empty.
        return JdbcUrlUtils.getSubprotocolFromUrl(url).map(RGCompareEngineName::new);
    }

    @Override
    public Optional<RGCompareEngineName> visit(SchemaModelComparisonSource schemaModelComparisonSource) {
        Path path = schemaModelComparisonSource.path().resolve("model.json");
        try {
            String json = Files.readString(path);
            String modelType = JsonUtils.getFromJson(json, "database-engine");

            return Optional.of(new RGCompareEngineName(modelType));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<RGCompareEngineName> visit(SnapshotComparisonSource snapshotComparisonSource) {
        try {
            String modelType = JsonUtils.getFromJson(Files.readString(snapshotComparisonSource.path()), "database-engine");
            // A snapshot that is not JSON, or lacks the key, gives empty, which lets the V2
            // subclass try its binary header format.
            return Optional.ofNullable(modelType).map(RGCompareEngineName::new);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
