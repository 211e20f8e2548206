package org.flywaydb.compare.rg.models.json;

/**
 * Boxed flags stay null when the field is absent, rather than defaulting to false.
 */
@SuppressWarnings("unused") // Properties are used by Jackson when deserializing
public record StaticDataCandidateColumnJson(String columnName, Boolean isPartOfDefaultComparisonKey, Boolean isGenerated) { }
