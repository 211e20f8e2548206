package org.flywaydb.compare.rg.models.json;

import java.util.Collection;

/**
 * The collection may be null when the engine sends no candidate tables.
 */
@SuppressWarnings("unused") // Properties are used by Jackson when deserializing
public record RGCompareTablesResultJson(Collection<StaticDataCandidateTableJson> staticDataCandidateTables) { }
