/*
 * Holds the argument list, working directory, object ids and filter path for one generate call,
 * and renders the ids as the JSON sent on standard input.
 */
package org.flywaydb.compare.rg.requests;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.Collection;

import org.flywaydb.core.api.FlywayException;

public record RGCompareGenerateRequest(Collection<String> options,
                                       Path workingDirectory,
                                       Collection<String> idsToPatch,
                                       Path filterFile) {

    /**
     * Produces {"objects":[...]}, e.g. ids a and b give {"objects":["a","b"]}; a Jackson error is
     * rethrown as an unchecked FlywayException.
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
