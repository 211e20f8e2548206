/*
 * Describes one script generation from an artifact: toStdIn renders the chosen ids as JSON and
 * toArgs lays out the full argument list with extra options last.
 */
package org.flywaydb.compare.rg.requests;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.flywaydb.core.api.FlywayException;

public record RGCompareGenerateScriptRequestV2(Path artifactPath,
                                               Collection<String> options,
                                               Path workingDirectory,
                                               Collection<String> idsToPatch,
                                               Path outputPath,
                                               String encoding) {
    /**
     * Same JSON shape as the other requests, e.g. {"objects":["a"]}; Jackson errors are rethrown
     * as FlywayException.
     */
    public String toStdIn() {
        final ObjectMapper objectMapper = new ObjectMapper();
        final StdInModel model = new StdInModel(idsToPatch);

        try {
            return objectMapper.writeValueAsString(model);
        } catch (JsonProcessingException e) {
            throw new FlywayException(e);
        }
    }

    private record StdInModel(Collection<String> objects) {}

    /**
     * Fixed order, e.g. art, --objects-via-stdin, --output-filename, /abs/out.sql,
     * --output-file-encoding, UTF-8, --reverse.
     */
    public List<String> toArgs() {
        final List<String> result = new ArrayList<>();
        result.add(this.artifactPath.toString());
        result.add("--objects-via-stdin");

        result.add("--output-filename");
        // Made absolute so the file location does not depend on the directory the process runs in.
        result.add(outputPath.toAbsolutePath().toString());

        result.add("--output-file-encoding");
        result.add(encoding);

        result.addAll(options);
        return result;
    }
}
