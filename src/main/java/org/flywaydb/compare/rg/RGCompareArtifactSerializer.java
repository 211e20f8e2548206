/*
 * Writes a comparison artifact as a zip holding a version marker, the config, the differences and
 * copies of the source, target and filter files, and reads those entries back. Each read opens the
 * zip as a file system anew: raw files are copied out to temp files, while JSON entries are parsed
 * with a shared mapper that ignores unknown properties. A missing entry reads as null, or as an
 * empty list for differences. isV1Artifact accepts an archive only when its version marker is 1
 * and its config names an engine.
 */
package org.flywaydb.compare.rg;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.flywaydb.compare.rg.models.RGCompareArtifactConfig;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.core.api.FlywayException;

public class RGCompareArtifactSerializer {

    private static final String VERSION_NAME = "version.json";
    private static final String CONFIG_NAME = "config.json";
    private static final String DIFFERENCES_NAME = "differences.json";
    private static final String SOURCE = "source.json";
    private static final String TARGET = "target.json";
    private static final String FILTER = "filter.json";
    /**
     * AUTO_CLOSE_TARGET is off so that closing a generator in writeJson leaves the zip stream open
     * for the entries that follow.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
            // properties unknown to the target class are ignored when deserializing
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    void serialize(Path artifactPath,
                   Path sourcePath,
                   Path targetPath,
                   Path filterFile,
                   RGCompareArtifactConfig artifactConfig,
                   List<Difference> differences) {
        File artifactFile = artifactPath.toFile();
        // The delete result is ignored; opening the output stream below would truncate any
        // leftover file anyway.
        artifactFile.delete(); // Delete existing file if present.

        // A bare file name has no parent, which is why the null check comes first; otherwise
        // missing directories are created before the file is opened.
        if (artifactPath.getParent() != null && !artifactPath.getParent().toFile().exists()) {
            try {
                Files.createDirectories(artifactPath.getParent());
            } catch (IOException e) {
                throw new FlywayException("Error creating artifact directory: " + artifactPath.getParent(), e, CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
            }
        }

        // Resources close in reverse order, so the zip stream finishes its archive before the
        // underlying file stream closes.
        try (FileOutputStream fs = new FileOutputStream(artifactFile); ZipOutputStream zipStream = new ZipOutputStream(fs)) {
            // This marker, a JSON object with version 1, is what isV1Artifact checks when reading.
            writeJson(zipStream, VERSION_NAME, Map.of("version", 1));
            writeJson(zipStream, CONFIG_NAME, artifactConfig);
            writeJson(zipStream, DIFFERENCES_NAME, differences);
            // Null paths are skipped by writeEntryFromFile, so such an entry is absent and the
            // matching getter later returns null.
            writeEntryFromFile(zipStream, SOURCE, sourcePath);
            writeEntryFromFile(zipStream, TARGET, targetPath);
            writeEntryFromFile(zipStream, FILTER, filterFile);
        } catch (IOException e) {
            throw new FlywayException("Error serializing artifact to: " + artifactPath, e, CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
    }

    public Path getSource(Path artifactPath) {
        return extractFile(artifactPath, SOURCE);
    }

    public Path getTarget(Path artifactPath) {
        return extractFile(artifactPath, TARGET);
    }

    public Path getFilter(Path artifactPath) {
        return extractFile(artifactPath, FILTER);
    }

    public RGCompareArtifactConfig getArtifactConfig(Path artifactPath) {
        return extractFileAsInstance(artifactPath, CONFIG_NAME, RGCompareArtifactConfig.class);
    }

    public Collection<Difference> getDifferences(Path artifactPath) {
        // A missing differences entry yields an empty list instead of null; Arrays.asList gives a
        // fixed-size list backed by the parsed array.
        return Optional.ofNullable(extractFileAsInstance(artifactPath, DIFFERENCES_NAME, Difference[].class)).map(Arrays::asList).orElseGet(List::of);
    }

    public boolean isV1Artifact(Path artifactPath) {
        // Jackson reads a plain JSON integer into a Map as Integer, so a stored 1 matches
        // equals(1), while 1.0 would be a Double and not match.
        Boolean hasCorrectVersion = Optional.ofNullable(extractFileAsInstance(artifactPath, VERSION_NAME, Map.class))
                .map(map -> map.get("version"))
                .map(version -> version.equals(1))
                .orElse(false);
        // getArtifactConfig reopens the archive; a missing config or a null engineName both count
        // as having no engine name.
        boolean hasEngineName = Optional.ofNullable(getArtifactConfig(artifactPath)).map(RGCompareArtifactConfig::engineName).isPresent();

        if (hasCorrectVersion && hasEngineName) {
            return true;
        }
        return false;
    }

    private Path extractFile(Path artifactPath, String fileName) {
        // Each call gets a fresh temp file, marked for deletion when the JVM exits.
        Path outputFile = createTemporaryFile();
        try (FileSystem fs = FileSystems.newFileSystem(artifactPath)) {
            Path fileToExtract = fs.getPath(fileName);
            if (!Files.exists(fileToExtract)) {
                return null;
            }

            // REPLACE_EXISTING is needed because createTempFile already created the target, and a
            // plain copy would throw FileAlreadyExistsException.
            Files.copy(fileToExtract, outputFile, StandardCopyOption.REPLACE_EXISTING);
            return outputFile;
        } catch (IOException e) {
            throw new FlywayException("Error deserializing artifact: " + artifactPath, e, CompareErrorCode.COMPARISON_ARTIFACT_DESERIALIZE_FAILED);
        }
    }

    /**
     * Parse failures from Jackson are IOExceptions, so they surface as the same deserialize
     * FlywayException as read errors.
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

    private Path createTemporaryFile() {
        try {
            var outFile = Files.createTempFile("flyway-rgcompare-artifact", ".output");
            outFile.toFile().deleteOnExit();
            return outFile;
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    private void writeJson(ZipOutputStream stream, String entryName, Object object) throws IOException {
        stream.putNextEntry(new ZipEntry(entryName));
        // Closing the generator flushes the JSON into the current entry; the next putNextEntry
        // closes that entry before starting another.
        try (JsonGenerator generator = OBJECT_MAPPER.createGenerator(stream)) {
            generator.writeObject(object);
        }
    }

    private void writeEntryFromFile(ZipOutputStream stream, String entryName, Path file) throws IOException {
        if (file != null) {
            stream.putNextEntry(new ZipEntry(entryName));
            // Files.copy writes the whole file into the current entry and leaves the zip stream
            // open.
            Files.copy(file, stream);
        }
    }
}
