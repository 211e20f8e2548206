/*
 * Exercises the request factory in three areas. It turns source and target schema lists into
 * schema options, or refuses them. It picks a filter file from a top-level setting, a per-engine
 * setting or a file found in the working directory. It builds a V2 request that carries the filter
 * under an engine-specific key and ends with the output file. Every test shares one Configuration
 * whose compare settings come from its plug-in register, so settings changed in a test are seen by
 * the factory through config.
 */
package org.flywaydb.compare.rg.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareSchemaOptions;
import org.flywaydb.compare.rg.utils.cli.RGCompareCliV2FactoryImpl;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;
import org.flywaydb.core.ProgressLoggerEmpty;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;

class RGCompareRequestFactoryTest {
    @TempDir
    Path dir;
    final Configuration config = new Configuration();
    /**
     * Settings object taken from config's plug-in register; the tests change it and then expect
     * the factory, given only config, to see those changes.
     */
    final RedgateCompareConfigurationExtension settings = config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);

    /**
     * Builds a database source whose schemas are set on a fresh resolved environment; with no
     * arguments its schema list is empty.
     */
    private static ComparisonSource source(String... schemas) {
        ResolvedEnvironment environment = new ResolvedEnvironment();
        environment.setSchemas(List.of(schemas));
        return new DatabaseComparisonSource(environment);
    }

    /**
     * Only the engine name and the last flag, omitSchemaNames, vary; the lists and the set are
     * empty.
     */
    private static RGCompareEngineData engine(RGCompareEngineName name, boolean omitSchemaNames) {
        return new RGCompareEngineData(name, true, List.of(), List.of(), Set.of(), omitSchemaNames);
    }

    @Test
    void schemaOptions() {
        RGCompareEngineData mapping = engine(RGCompareEngineName.POSTGRESQL, true);
        RGCompareEngineData noMapping = engine(RGCompareEngineName.SQLITE, false);
        // Neither side names a schema, so the result equals empty().
        assertEquals(RGCompareSchemaOptions.empty(), RGCompareRequestFactory.createSchemaOptions(noMapping, source(), source()));
        // With the flag set, schema a may be compared against schema b, and the options carry
        // true.
        assertEquals(new RGCompareSchemaOptions(List.of("a"), List.of("b"), true),
                RGCompareRequestFactory.createSchemaOptions(mapping, source("a"), source("b")));
        // An empty source list takes the target's list, so both sides become hr, and the options
        // carry false.
        assertEquals(new RGCompareSchemaOptions(List.of("hr"), List.of("hr"), false),
                RGCompareRequestFactory.createSchemaOptions(noMapping, source(), source("hr")));
        // Equal lists pass even with the engine flag set, but here the options carry false, unlike
        // the a-to-b case above.
        assertEquals(new RGCompareSchemaOptions(List.of("a", "b"), List.of("a", "b"), false),
                RGCompareRequestFactory.createSchemaOptions(mapping, source("a", "b"), source("a", "b")));
    }

    @Test
    void schemaOptionsRefusals() {
        // Different single schemas on an engine with the flag false are refused with a message
        // about the database type.
        assertTrue(assertThrows(FlywayException.class, () -> RGCompareRequestFactory.createSchemaOptions(
                engine(RGCompareEngineName.SQLITE, false), source("a"), source("b"))).getMessage().contains("not supported for this database type"));
        // With the flag true, two source schemas against one target schema are refused for being
        // multiple schemas.
        assertTrue(assertThrows(FlywayException.class, () -> RGCompareRequestFactory.createSchemaOptions(
                engine(RGCompareEngineName.POSTGRESQL, true), source("a", "b"), source("c"))).getMessage().contains("not supported for multiple schemas"));
    }

    @Test
    void filterFilePrecedence() throws Exception {
        // Only the Oracle setting is set, and it comes back as the bare relative path given.
        settings.getOracle().setFilterFile("oracle.scpf");
        assertEquals(Path.of("oracle.scpf"), RGCompareRequestFactory.getFilterFile(config, RGCompareEngineName.ORACLE));
        // Once a top-level filter file is set, it is returned ahead of the Oracle one.
        settings.setFilterFile("top.rgf");
        assertEquals(Path.of("top.rgf"), RGCompareRequestFactory.getFilterFile(config, RGCompareEngineName.ORACLE));
        settings.setFilterFile(null);
        // With the top-level setting cleared, the Oracle setting named Filter.scpf gives null
        // while no such file exists in the working directory. After the file is written below, it
        // gives that file's resolved path.
        settings.getOracle().setFilterFile("Filter.scpf");
        config.setWorkingDirectory(dir.toString());
        assertNull(RGCompareRequestFactory.getFilterFile(config, RGCompareEngineName.ORACLE));
        Files.writeString(dir.resolve("Filter.scpf"), "");
        assertEquals(dir.resolve("Filter.scpf"), RGCompareRequestFactory.getFilterFile(config, RGCompareEngineName.ORACLE));
        // No SQLite setting is made in this test, so a filter.rgf file written to the working
        // directory is returned for SQLite.
        Files.writeString(dir.resolve("filter.rgf"), "");
        assertEquals(dir.resolve("filter.rgf"), RGCompareRequestFactory.getFilterFile(config, RGCompareEngineName.SQLITE));
    }

    @Test
    void oracleFilterKeyInV2Requests() throws Exception {
        // Both sides use this same snapshot file, which holds an empty JSON object.
        Path snapshot = Files.writeString(dir.resolve("s.json"), "{}");
        // f.txt is never created, yet both requests are expected to carry its path.
        settings.setFilterFile(dir.resolve("f.txt").toString());
        RGCompareRequestFactoryV2 factory = new RGCompareRequestFactoryV2(new RGCompareCliV2FactoryImpl());
        for (var engine : List.of(RGCompareEngineName.ORACLE, RGCompareEngineName.SQLITE)) {
            List<String> args = factory.createRequestV2(engine(engine, false), new SnapshotComparisonSource(snapshot),
                    new SnapshotComparisonSource(snapshot), config, dir.resolve("a.zip"), new ProgressLoggerEmpty()).toArgs();
            // Oracle takes the underscore key filter_file, and SQLite takes the hyphen key
            // filter-file.
            String key = engine.equals(RGCompareEngineName.ORACLE) ? "filter_file=" : "filter-file=";
            assertTrue(args.contains(key + dir.resolve("f.txt")), args.toString());
            // For both engines, the last two arguments are the output flag and the zip path given.
            assertEquals(List.of("--output-filename", dir.resolve("a.zip").toString()), args.subList(args.size() - 2, args.size()));
        }
    }
}
