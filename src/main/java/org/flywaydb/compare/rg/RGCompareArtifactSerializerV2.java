/*
 * Upgrades an existing artifact zip in place to version 2 by adding custom/version.json and
 * custom/config.json, and reads the version, config and differences back. Writing mounts the zip
 * through a jar: URI file system so entries can be added to the existing archive, and the changes
 * are written out when that file system closes. Reading opens the zip per call and parses JSON
 * with a shared mapper that ignores unknown properties. Differences come from the top-level
 * differences.json as raw RGCompareDifference records, not the converted Difference form the
 * version 1 serializer stores.
 */
package org.flywaydb.compare.rg;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.flywaydb.compare.rg.models.RGCompareArtifactConfigV2;
import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.api.FlywayException;

public class RGCompareArtifactSerializerV2 {

    /**
     * Version and config live under custom/, while differences.json stays at the archive root.
     */
    private static final String VERSION_NAME = "custom/version.json";
    private static final String CONFIG_NAME = "custom/config.json";
    private static final String DIFFERENCES_NAME = "differences.json";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
            // properties unknown to the target class are ignored when deserializing
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public void addToArtifact(Path artifactPath,
                              RGCompareArtifactConfigV2 artifactConfig) {
        File artifactFile = artifactPath.toFile();
        // The zip file system is opened without a "create" option, so the archive must already
        // exist; checking first gives a clear error instead of a provider failure.
        if (!artifactPath.toFile().exists()) {
            throw new FlywayException("Artifact file not found: " + artifactPath, CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
        // open zip file
        Map<String, String> env = new HashMap<>();
        // locate file system by using the syntax
        // defined in java.net.JarURLConnection
        URI path = Paths.get(artifactFile.toURI()).toUri();
        // Prefixing the file URI with "jar:" selects the zip file system provider.
        URI uri = URI.create("jar:" + path);
        try (FileSystem fs = FileSystems.newFileSystem(uri, env)) {
            // The version marker 2 is written before the config; isV2Artifact later reads only
            // this marker.
            writeJsonToExistingZip(fs, VERSION_NAME, Map.of("version", 2));
            writeJsonToExistingZip(fs, CONFIG_NAME, artifactConfig);
        } catch (IOException e) {
            throw new FlywayException("Error serializing artifact to: " + artifactPath + "; " + e, e, CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
    }

    public boolean isV2Artifact(Path artifactPath) {
        // Unlike the version 1 check, only the marker is tested: a stored integer 2 matches, while
        // a missing entry or any other value gives false.
        return Optional.ofNullable(extractFileAsInstance(artifactPath, VERSION_NAME, Map.class))
                .map(map -> map.get("version"))
                .map(version -> version.equals(2))
                .orElse(false);
    }

    public Collection<RGCompareDifference> getDifferences(Path artifactPath) {
        // A missing differences entry yields an empty list instead of null.
        return Optional.ofNullable(extractFileAsInstance(artifactPath, DIFFERENCES_NAME, RGCompareDifference[].class)).map(Arrays::asList).orElseGet(List::of);
    }

    public RGCompareArtifactConfigV2 getArtifactConfig(Path artifactPath) {
        return extractFileAsInstance(artifactPath, CONFIG_NAME, RGCompareArtifactConfigV2.class);
    }

    private static void writeJsonToExistingZip(FileSystem fs, String fileName, Object object) throws IOException {
        Path newFile = fs.getPath(fileName);
        Path newDirectory = newFile.getParent();
        // Creates the custom directory inside the archive so the entry below has a parent to be
        // written into.
        Files.createDirectories(newDirectory);
        // The generator closes before the writer, flushing the JSON first; AUTO_CLOSE_TARGET off
        // means the writer is closed only by its own resource.
        try (BufferedWriter writer = Files.newBufferedWriter(newFile, StandardCharsets.UTF_8, StandardOpenOption.CREATE); JsonGenerator generator = OBJECT_MAPPER.createGenerator(writer)) {
            generator.writeObject(object);
        }
    }

    /**
     * Returns null when the entry is absent; parse and read errors both become a deserialize
     * FlywayException.
     */
    private <T>T extractFileAsInstance(Path artifactPath, String fileName, Class<T> clazz) {
        try (FileSystem fs = FileSystems.newFileSystem(artifactPath)) {
            Path fileToExtract = fs.getPath(fileName);
            if (!Files.exists(fileToExtract)) {
                return null;
            }
            try (BufferedReader reader = Files.newBufferedReader(fs.getPath(fileName))) {
                return OBJECT_MAPPER.readValue(reader, clazz);
            }
        } catch (IOException e) {
            throw new FlywayException("Error deserializing artifact: " + artifactPath, e, CompareErrorCode.COMPARISON_ARTIFACT_DESERIALIZE_FAILED);
        }
    }


}
