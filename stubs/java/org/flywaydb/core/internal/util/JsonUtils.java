// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.util;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.flywaydb.core.api.FlywayException;

public class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The text of a top-level field, or null when the field is absent.
     */
    public static String getFromJson(String json, String key) {
        JsonNode value = readTree(json).get(key);
        return value == null ? null : value.asText();
    }

    public static <T> T parseJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new FlywayException("Unable to parse JSON: " + e.getMessage(), e);
        }
    }

    public static List<String> toList(String json) {
        try {
            return new ArrayList<>(MAPPER.readValue(json, new TypeReference<List<String>>() { }));
        } catch (Exception e) {
            throw new FlywayException("Unable to parse JSON: " + e.getMessage(), e);
        }
    }

    private static JsonNode readTree(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            throw new FlywayException("Unable to parse JSON: " + e.getMessage(), e);
        }
    }
}
