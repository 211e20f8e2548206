package org.flywaydb.compare.rg.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file of a patch. Only its path is read here; the rest of the entry, such as its content, is
 * passed on to the engine in the raw patch JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public final class RGComparePatchFile {
    /**
     * Path is the only key mapped. ignoreUnknown lets entries carrying content and other keys read
     * without failing.
     */
    @JsonProperty("Path") private String path;
}
