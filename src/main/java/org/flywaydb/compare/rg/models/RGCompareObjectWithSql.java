package org.flywaydb.compare.rg.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One side of a difference: the object and its SQL definition.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public final class RGCompareObjectWithSql {
    /**
     * Property names are capitalised to match the engine's JSON keys.
     */
    @JsonProperty("ObjectType") private String objectType;
    /**
     * No key is required. A key missing from the JSON leaves its field null, since nothing here
     * rejects it.
     */
    @JsonProperty("Schema") private String schema;
    @JsonProperty("Name") private String name;
    @JsonProperty("Definition") private String definition;
}
