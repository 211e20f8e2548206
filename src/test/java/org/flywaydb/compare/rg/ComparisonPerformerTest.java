package org.flywaydb.compare.rg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.flywaydb.comparison.core.config.StaticDataTableModel;
import org.flywaydb.comparison.core.models.DiffInfo;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.comparison.core.models.GeneratedDeploymentScript;
import org.flywaydb.comparison.core.models.GeneratedMigration;
import org.flywaydb.comparison.core.models.ModelSummary;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;
import org.flywaydb.core.ExampleHost;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;

/**
 * The comparison jobs through both performers: the target database is at V1, V2 plus a hotfix
 * table, the build database at V3.
 */
class ComparisonPerformerTest {
    private static final List<String> DIFF = List.of("table:main.hotfix DELETE", "view:main.order_count ADD", "index:main.orders_customer ADD");

    @TempDir
    Path dir;
    TestProject project;

    @BeforeEach
    void setUp() throws Exception {
        project = new TestProject(dir);
        project.run("migrate", "build");
        project.run("migrate", "target", "1", "2");
        project.sql("target", "CREATE TABLE hotfix (id INTEGER)");
    }

    private void useV2() {
        StaticDataTableModel customer = new StaticDataTableModel();
        customer.setTable("customer");
        project.settings().setStaticDataTables(List.of(customer));
    }

    @SuppressWarnings("unchecked")
    private Collection<Difference> diff() {
        return (Collection<Difference>) project.run("diff", "env:build", "env:target", project.path("diff.zip"));
    }

    private static List<String> ids(Collection<Difference> differences) {
        return differences.stream().map(d -> d.id() + " " + d.differenceType()).toList();
    }

    @Test
    void handledSourcesAndArtifacts() {
        RGCompareComparisonPerformer v1 = project.plugin(RGCompareComparisonPerformer.class);
        RGCompareComparisonPerformerV2 v2 = project.plugin(RGCompareComparisonPerformerV2.class);
        ResolvedEnvironment h2 = new ResolvedEnvironment();
        h2.setUrl("jdbc:h2:mem:test");
        for (var source : List.of(new EmptyComparisonSource(), new DatabaseComparisonSource(project.config.getEnvironments().get("target")),
                new SchemaModelComparisonSource(dir.resolve("none")))) {
            assertTrue(v1.handlesComparisonSource(project.config, source));
            assertFalse(v2.handlesComparisonSource(project.config, source));
        }
        assertFalse(v1.handlesComparisonSource(project.config, new DatabaseComparisonSource(h2)));
        assertFalse(v1.handlesComparisonSource(project.config, new SnapshotComparisonSource(dir.resolve("none"))));
        diff();
        assertTrue(v1.handlesArtifact(dir.resolve("diff.zip")));
        assertFalse(v2.handlesArtifact(dir.resolve("diff.zip")));
        assertFalse(v1.handlesArtifact(dir.resolve("none.zip")));

        useV2();
        assertFalse(v1.handlesComparisonSource(project.config, new EmptyComparisonSource()));
        assertTrue(v2.handlesComparisonSource(project.config, new EmptyComparisonSource()));
        project.run("diff", "env:build", "env:target", project.path("diff2.zip"));
        assertTrue(v2.handlesArtifact(dir.resolve("diff2.zip")));
        assertFalse(v1.handlesArtifact(dir.resolve("diff2.zip")));
    }

    @Test
    void snapshotV1IsTheModelAsJson() throws Exception {
        project.run("snapshot", "env:target", project.path("target.json"));
        String snapshot = Files.readString(dir.resolve("target.json"));
        assertTrue(snapshot.startsWith("{") && snapshot.contains("CREATE TABLE hotfix"));
        assertEquals(List.of("table:main.hotfix DELETE"), ids(diff()).subList(0, 1));
    }

    @Test
    void snapshotV2HasTheBinaryHeader() throws Exception {
        useV2();
        project.run("snapshot", "env:target", project.path("target.snapshot"));
        String snapshot = Files.readString(dir.resolve("target.snapshot"));
        assertTrue(snapshot.startsWith("RGCS\u0001\u0006sqlite{") && snapshot.contains("CREATE TABLE hotfix"));
        @SuppressWarnings("unchecked")
        var differences = (Collection<Difference>) project.run("diff", "env:build", "snapshot:" + project.path("target.snapshot"), project.path("diff2.zip"));
        assertEquals(DIFF, ids(differences));
    }

    @Test
    void diffAndReadDiffV1() {
        assertEquals(DIFF, ids(diff()));
        DiffInfo info = (DiffInfo) project.run("read-diff", project.path("diff.zip"));
        assertEquals(DIFF, ids(info.differences()));
        assertEquals("env:build", info.comparisonMetadata().source());
        assertEquals("View", info.differences().stream().toList().get(1).objectType());
    }

    @Test
    void diffAndReadDiffV2() {
        useV2();
        assertEquals(DIFF, ids(diff()));
        DiffInfo info = (DiffInfo) project.run("read-diff", project.path("diff.zip"));
        assertEquals(DIFF, ids(info.differences()));
        assertNull(info.differences().stream().toList().get(1).from().definition());
    }

    @Test
    void diffTextOfChosenIds() {
        for (boolean v2 : new boolean[]{false, true}) {
            if (v2) {
                useV2();
            }
            diff();
            @SuppressWarnings("unchecked")
            var text = (Collection<Difference>) project.run("diff-text", project.path("diff.zip"), "view:main.order_count");
            assertEquals(List.of("view:main.order_count ADD"), ids(text));
            assertTrue(text.iterator().next().from().definition().startsWith("CREATE VIEW order_count"));
        }
    }

    @Test
    void modelWritesTheSchemaModelFolder() throws Exception {
        for (String version : List.of("v1", "v2")) {
            if (version.equals("v2")) {
                useV2();
            }
            diff();
            Path model = dir.resolve("model-" + version);
            ModelSummary summary = (ModelSummary) project.run("model", project.path("diff.zip"), model.toString(), "view:main.order_count");
            assertEquals(List.of(model.resolve("view/main.order_count.sql").toString()), summary.filesChanged());
            assertTrue(Files.readString(model.resolve("view/main.order_count.sql")).startsWith("CREATE VIEW order_count"));
            assertTrue(Files.exists(model.resolve("model.json")));
        }
    }

    @Test
    void versionedMigrationAndDeploymentScriptWarnOfDroppedTables() throws Exception {
        for (String version : List.of("v1", "v2")) {
            if (version.equals("v2")) {
                useV2();
            }
            diff();
            GeneratedMigration migration = (GeneratedMigration) project.run("migration", project.path("diff.zip"), project.path(version + ".sql"));
            assertEquals("Line 1: [table:main.hotfix] Table hotfix is dropped, and the data it holds is lost", migration.warnings().get(0).message());
            assertTrue(Files.readString(dir.resolve(version + ".sql")).startsWith("DROP TABLE IF EXISTS \"hotfix\";\nCREATE VIEW order_count"));
            GeneratedDeploymentScript script = (GeneratedDeploymentScript) project.run("deployment", project.path("diff.zip"),
                    project.path(version + "-deploy.sql"), "index:main.orders_customer");
            assertTrue(script.warnings().isEmpty());
            assertEquals("CREATE INDEX orders_customer ON orders (customer_id);\n", Files.readString(dir.resolve(version + "-deploy.sql")));
        }
    }

    @Test
    void repeatableMigrationsV1WriteDefinitions() throws Exception {
        diff();
        project.run("repeatable", project.path("diff.zip"), project.path("repeatable"));
        assertTrue(Files.readString(dir.resolve("repeatable/R__order_count.sql")).startsWith("CREATE VIEW"));
        assertEquals("", Files.readString(dir.resolve("repeatable/R__hotfix.sql")));
    }

    @Test
    void repeatableMigrationsV2AreRefused() {
        useV2();
        diff();
        assertEquals("Repeatable migration generation not supported for this engine",
                assertThrows(FlywayException.class, () -> project.run("repeatable", project.path("diff.zip"), project.path("r"))).getMessage());
    }

    @Test
    void staticDataRowsAreCompared() throws Exception {
        useV2();
        project.sql("target", "UPDATE customer SET name = 'Grace'");
        List<String> differences = ids(diff());
        assertTrue(differences.contains("data:main.customer EDIT"), differences.toString());
    }

    @Test
    void filterFileSettingReachesTheEngine() throws Exception {
        Files.writeString(dir.resolve("filter.rgf"), "hotfix\n");
        Path configFile = Files.writeString(dir.resolve("flyway.json"), String.format("{\"environments\": {\"build\": {\"url\": \"%s\"},"
                + " \"target\": {\"url\": \"%s\"}}, \"schemas\": [\"main\"], \"redgateCompare\": {\"filterFile\": \"%s\"}}",
                project.url("build"), project.url("target"), project.path("filter.rgf")));
        @SuppressWarnings("unchecked")
        Collection<Difference> differences = (Collection<Difference>) ExampleHost.run(ExampleHost.load(configFile),
                "diff", "env:build", "env:target", project.path("diff.zip"));
        assertEquals(DIFF.subList(1, 3), ids(differences));
    }
}
