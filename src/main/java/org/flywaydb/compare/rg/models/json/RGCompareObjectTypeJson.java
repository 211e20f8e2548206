package org.flywaydb.compare.rg.models.json;

/**
 * Component names must match the JSON field names, since Jackson binds record components by name.
 */
@SuppressWarnings("unused") // Properties are used by Jackson when deserializing
public record RGCompareObjectTypeJson(String code, String inSentenceCase, String inSentenceCasePlural, Boolean isSchema) { }
