/*
 * Holds the arguments, working directory and object ids for one patch or diff-text call, and
 * renders the ids as JSON for standard input.
 */
package org.flywaydb.compare.rg.requests;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.Collection;

import org.flywaydb.core.api.FlywayException;

public record RGCompareGenerateRequestV2(Collection<String> options,
                                         Path workingDirectory,
                                         Collection<String> idsToPatch) {

    /**
     * Gives {"objects":[...]} from idsToPatch, e.g. ids a, b give {"objects":["a","b"]};
     * serialization errors become FlywayException.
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
}
