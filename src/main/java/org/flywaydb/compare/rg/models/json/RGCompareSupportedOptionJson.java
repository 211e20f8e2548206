package org.flywaydb.compare.rg.models.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Only the code is kept; unknown fields are ignored so extra option details from the engine don't
 * fail deserialization.
 */
@SuppressWarnings("unused") // Properties are used by Jackson when deserializing
@JsonIgnoreProperties(ignoreUnknown = true)
public record RGCompareSupportedOptionJson(String code) { }
