/*
 * Runs the check jobs against the SQLite engine and asserts on the report text or the
 * configuration error each input mix yields. Setup migrates only the target, to V2, and each test
 * then sets fields on the shared check extension before running a job. Reports are reduced by
 * TestProject.changes to "id DifferenceType" strings with Equal entries dropped.
 */
package org.flywaydb.compare.rg;

import static org.flywaydb.compare.rg.TestProject.changes;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.flywaydb.check.CheckConfigurationExtension;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.exception.FlywayReportNotConfiguredException;

class RGCompareEngineTest {
    /**
     * The two objects added by the third migration, as the engine labels them when the next state
     * holds V3 and the target is at V2.
     */
    private static final List<String> V3 = List.of("view:main.order_count OnlyInTarget", "index:main.orders_customer OnlyInTarget");

    @TempDir
    Path dir;
    TestProject project;
    CheckConfigurationExtension check;

    @BeforeEach
    void setUp() throws Exception {
        project = new TestProject(dir);
        project.run("migrate", "target", "1", "2");
        check = project.check();
    }

    private String snapshot(String environment) {
        String file = project.path(environment + ".snapshot.json");
        project.run("snapshot", "env:" + environment, file);
        return file;
    }

    @Test
    void changeReportFromBuildEnvironmentAndUrl() throws Exception {
        check.setBuildEnvironment("build");
        check.setUrl(project.url("target"));
        assertEquals(V3, changes((String) project.run("check-changes")));
    }

    /**
     * With only "1" given as applied, the next side starts from V1, so the orders table from V2 is
     * reported ahead of the V3 view and index.
     */
    @Test
    void changeReportFromBuildEnvironmentAndAppliedMigrations() throws Exception {
        check.setBuildEnvironment("build");
        check.setAppliedMigrations(new String[]{"1"});
        assertEquals(List.of("table:main.orders OnlyInTarget", V3.get(0), V3.get(1)), changes((String) project.run("check-changes")));
    }

    @Test
    void changeReportFromNextSnapshotAndUrl() throws Exception {
        // The build database is migrated first so that its snapshot holds all three migrations;
        // without this, the snapshot would be taken of an unmigrated file.
        project.run("migrate", "build");
        check.setNextSnapshot(snapshot("build"));
        check.setUrl(project.url("target"));
        assertEquals(V3, changes((String) project.run("check-changes")));
    }

    @Test
    void changeReportFromNextSnapshotAndDeployedSnapshot() throws Exception {
        project.run("migrate", "build");
        check.setNextSnapshot(snapshot("build"));
        check.setDeployedSnapshot(snapshot("target"));
        assertEquals(V3, changes((String) project.run("check-changes")));
    }

    /**
     * With nothing set, the message names both ways to supply the next state. Once a build
     * environment and a next snapshot are set but no URL, applied migrations or deployed snapshot,
     * it names both unmet pairs joined by " and ".
     */
    @Test
    void changeReportNotConfiguredNamesEveryEmptyInput() {
        assertTrue(assertThrows(FlywayReportNotConfiguredException.class, () -> project.run("check-changes"))
                .getMessage().endsWith("BuildEnvironment URL is empty and NextSnapshot is empty"));
        check.setBuildEnvironment("build");
        check.setNextSnapshot(snapshot("target"));
        assertTrue(assertThrows(FlywayReportNotConfiguredException.class, () -> project.run("check-changes")).getMessage()
                .endsWith("BuildEnvironment URL detected, but both URL and Applied Migrations are empty"
                        + " and NextSnapshot detected, but both URL and Deployed Snapshot are empty"));
    }

    @Test
    void driftReportFromBuildEnvironmentAndUrl() throws Exception {
        // The hotfix table exists only in the live target, so the drift report lists exactly that
        // one object.
        project.sql("target", "CREATE TABLE hotfix (id INTEGER)");
        check.setBuildEnvironment("build");
        check.setUrl(project.url("target"));
        assertEquals(List.of("table:main.hotfix OnlyInTarget"), changes((String) project.run("check-drift")));
    }

    @Test
    void driftReportFromUrlAndDeployedSnapshot() throws Exception {
        // The deployed snapshot is taken before orders is dropped, so the snapshot still has the
        // table and the live target does not, giving OnlyInSource.
        String deployed = snapshot("target");
        project.sql("target", "DROP TABLE orders");
        check.setUrl(project.url("target"));
        check.setDeployedSnapshot(deployed);
        assertEquals(List.of("table:main.orders OnlyInSource"), changes((String) project.run("check-drift")));
    }

    /**
     * Drift needs a URL and then either a build environment or a deployed snapshot; each missing
     * step has its own message.
     */
    @Test
    void driftReportNotConfigured() {
        assertTrue(assertThrows(FlywayReportNotConfiguredException.class, () -> project.run("check-drift"))
                .getMessage().endsWith("URL is empty"));
        check.setUrl(project.url("target"));
        assertTrue(assertThrows(FlywayReportNotConfiguredException.class, () -> project.run("check-drift"))
                .getMessage().endsWith("URL detected, but both BuildEnvironment URL and DeployedSnapshot are empty"));
    }

    @Test
    void snapshotOfTheCurrentEnvironment() {
        // No environment is named, so the job uses the configured default, "target", which is at
        // V2 and holds orders.
        String snapshot = (String) project.run("check-snapshot");
        assertTrue(snapshot.contains("\"database-engine\": \"sqlite\"") && snapshot.contains("CREATE TABLE orders"));
    }

    @Test
    void handlesSqliteUrlsSnapshotsAndDatabasesOnly() {
        RGCompareEngine engine = project.plugin(RGCompareEngine.class);
        assertTrue(engine.handlesUrl(project.url("target")));
        assertFalse(engine.handlesUrl("jdbc:h2:mem:test"));
        assertTrue(engine.handlesSnapshot(snapshot("target")));
        assertTrue(engine.handlesDatabase(project.config, check));
        // handlesDatabase also looks at the build environment's URL. Pointing it at H2 turns a
        // true answer into false even though the target URL is still SQLite.
        check.setBuildEnvironment("build");
        project.config.getEnvironments().get("build").setUrl("jdbc:h2:mem:build");
        assertFalse(engine.handlesDatabase(project.config, check));
    }

    @Test
    void versionsComeFromTheEngine() {
        @SuppressWarnings("unchecked")
        Map<String, String> versions = (Map<String, String>) project.run("versions");
        assertEquals("0.1.0", versions.get("RGCompareVersionReporter"));
        assertEquals("0.1.0", versions.get("RGCompareEngine"));
    }

    @Test
    void appliedMigrationsLeaveOutThoseWhoseScriptIsMissing() throws Exception {
        // Adds a history row for version 1.5 whose script file does not exist. With missing and
        // future migrations ignored, only 1 and 2 come back.
        project.sql("target", "INSERT INTO schema_history VALUES (3, '1.5', 'gone', 'SQL', 'V1.5__gone.sql', 1)");
        project.config.ignoreMigrationPatterns("*:missing", "*:future");
        check.setUrl(project.url("target"));
        assertArrayEquals(new String[]{"1", "2"}, project.plugin(RGCompareEngine.class).getAppliedMigrations(project.config, check));
    }

    @Test
    void cherryPickErrorIsReworded() {
        check.setBuildEnvironment("build");
        // Version 9 matches no migration, and the test checks that the error message names it and
        // adds the baseline hint.
        check.setAppliedMigrations(new String[]{"9"});
        String message = assertThrows(FlywayException.class, () -> project.run("check-changes")).getMessage();
        assertTrue(message.startsWith("No matching migrations found for version/description: 9\nIf this corresponds to a baseline entry"));
    }
}
