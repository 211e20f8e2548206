/*
 * Checks the static helpers that build snapshot and compare arguments from a JDBC URL or engine
 * name, a schema array and a file path. It also checks how filter and ignore-rules files are
 * picked from the configuration, and that a snapshot of a missing database reports the engine's
 * error. File paths in arguments are expected as real paths, so the tests create those files
 * first. Lookups from settings resolve against the working directory set on the shared
 * Configuration.
 */
package org.flywaydb.compare.rg.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;

class RGCompareUtilsTest {
    @TempDir
    Path dir;
    final Configuration config = new Configuration();
    final RedgateCompareConfigurationExtension settings = config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);

    @Test
    void snapshotOptionsAreForOracleWithSchemasOnly() throws Exception {
        Path rules = Files.writeString(dir.resolve("rules.scpf"), "");
        // Snapshot options appear only for an Oracle URL with at least one schema: the schemas
        // joined by commas, then the ignore-rules file as its real path. An empty schema array or
        // a SQLite URL gives an empty list.
        assertEquals(List.of("--option", "schemas=HR,SALES", "--option", "ignore_rules_file=" + rules.toRealPath()),
                RGCompareUtils.getSnapshotOptions("jdbc:oracle:thin:@db", new String[]{"HR", "SALES"}, rules.toString()));
        assertEquals(List.of(), RGCompareUtils.getSnapshotOptions("jdbc:oracle:thin:@db", new String[0], rules.toString()));
        assertEquals(List.of(), RGCompareUtils.getSnapshotOptions("jdbc:sqlite:a.db", new String[]{"main"}, rules.toString()));
    }

    @Test
    void compareOptionsByEngine() throws Exception {
        Path filter = Files.writeString(dir.resolve("f.rgf"), "");
        // Oracle gets source and target schemas, both set to the given list, plus filter_file with
        // an underscore.
        assertEquals(List.of("--option", "source_schemas=HR", "--option", "target_schemas=HR", "--option", "filter_file=" + filter.toRealPath()),
                RGCompareUtils.getCompareOptions("oracle", new String[]{"HR"}, filter.toString()));
        // SQLite gets only filter-file, with no schema options even though main is passed.
        assertEquals(List.of("--option", "filter-file=" + filter.toRealPath()),
                RGCompareUtils.getCompareOptions("sqlite", new String[]{"main"}, filter.toString()));
    }

    @Test
    void filterAndIgnoreRulesFiles() {
        config.setWorkingDirectory(dir.toString());
        settings.setFilterFile("all.rgf");
        settings.getOracle().setFilterFile("oracle.scpf");
        // A filter file passed in is returned ahead of both settings and is resolved against the
        // working directory.
        assertEquals(dir.resolve("check.rgf").toString(), RGCompareUtils.getFilterFile(config, "check.rgf", "oracle"));
        // With no file passed, Oracle uses its own setting ahead of the top-level all.rgf.
        assertEquals(dir.resolve("oracle.scpf").toString(), RGCompareUtils.getFilterFile(config, null, "oracle"));
        // SQLite falls back to the top-level setting.
        assertEquals(dir.resolve("all.rgf").toString(), RGCompareUtils.getFilterFile(config, null, "sqlite"));
        settings.getSqlServer().setFilterFile("Filter.scpf");
        // The SQL Server setting names Filter.scpf, which is not written to the directory, and the
        // result is null even though the top-level all.rgf is still set.
        assertNull(RGCompareUtils.getFilterFile(config, null, "sqlserver"));

        settings.getOracle().setIgnoreRulesFile("rules.scpf");
        assertEquals(dir.resolve("rules.scpf").toString(), RGCompareUtils.getIgnoreRulesFile(config));
        settings.getOracle().setIgnoreRulesFile("IgnoreRules.scpf");
        // The name IgnoreRules.scpf gives null, since no such file exists in the directory.
        assertNull(RGCompareUtils.getIgnoreRulesFile(config));
    }

    @Test
    void engineErrorsReachTheCaller() {
        ResolvedEnvironment missing = new ResolvedEnvironment();
        missing.setUrl("jdbc:sqlite:" + dir.resolve("missing.db"));
        // The URL names a database file that does not exist. The engine's RGCompareException sits
        // two cause levels below the FlywayException that is thrown.
        FlywayException e = assertThrows(FlywayException.class, () -> RGCompareUtils.generateSnapshot(missing, new String[0], null, null, config));
        RGCompareException cause = assertInstanceOf(RGCompareException.class, e.getCause().getCause());
        assertEquals(CompareErrorCode.COMPARISON_DATABASE_CONNECTION_FAILED, cause.getErrorCode());
    }
}
