package org.flywaydb.compare.rg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.flywaydb.compare.rg.models.RGCompareArtifactConfig;
import org.flywaydb.compare.rg.models.RGCompareArtifactConfigV2;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareSchemaOptions;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;

/**
 * The artifact version checks and the snapshot header that pick the performer for a file.
 */
class ArtifactFormatTest {
    @TempDir
    Path dir;

    private Path zip(String name, String... entries) throws Exception {
        Path path = dir.resolve(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path.toFile()))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return path;
    }

    @Test
    void versionChecks() throws Exception {
        RGCompareArtifactSerializer v1 = new RGCompareArtifactSerializer();
        RGCompareArtifactSerializerV2 v2 = new RGCompareArtifactSerializerV2();
        Path written = dir.resolve("v1.zip");
        v1.serialize(written, null, null, null, new RGCompareArtifactConfig(RGCompareEngineName.SQLITE,
                new RedgateCompareConfigurationExtension(), null, List.of(), RGCompareSchemaOptions.empty()), List.of());
        assertTrue(v1.isV1Artifact(written));
        assertFalse(v2.isV2Artifact(written));
        assertFalse(v1.isV1Artifact(zip("noengine.zip", "version.json", "{\"version\":1}", "config.json", "{}")));
        assertFalse(v1.isV1Artifact(zip("v2.zip", "version.json", "{\"version\":2}", "config.json", "{\"engineName\":\"sqlite\"}")));

        Path engineZip = zip("engine.zip", "differences.json", "[]");
        assertFalse(v2.isV2Artifact(engineZip));
        v2.addToArtifact(engineZip, new RGCompareArtifactConfigV2(RGCompareEngineName.SQLITE, List.of(), null, null, null, null, null, false));
        assertTrue(v2.isV2Artifact(engineZip));
        assertEquals(RGCompareEngineName.SQLITE, v2.getArtifactConfig(engineZip).engineName());
    }

    @Test
    void snapshotHeaderNamesTheEngine() throws Exception {
        RGCompareEngineNameVisitorV2 visitor = new RGCompareEngineNameVisitorV2();
        byte[][] files = {
                "RGCS\u0001\u0006sqlite{}".getBytes(StandardCharsets.UTF_8),
                "{\"database-engine\":\"oracle\"}".getBytes(StandardCharsets.UTF_8),
                "RGCS\u0001".getBytes(StandardCharsets.UTF_8),
                "RGCX\u0001\u0006sqlite".getBytes(StandardCharsets.UTF_8),
                "RGCS\u0001\u0009sqlite".getBytes(StandardCharsets.UTF_8)};
        List<Optional<String>> expected = List.of(Optional.of("sqlite"), Optional.of("oracle"), Optional.empty(), Optional.empty(), Optional.empty());
        for (int i = 0; i < files.length; i++) {
            Path file = Files.write(dir.resolve("snapshot" + i), files[i]);
            assertEquals(expected.get(i), visitor.visit(new SnapshotComparisonSource(file)).map(RGCompareEngineName::subprotocol));
        }
    }
}
