package org.flywaydb.compare.rg.models.json;

import java.util.Collection;

/**
 * The table name is a collection of name parts. The primitive flag and count default to false and
 * zero when absent.
 */
@SuppressWarnings("unused") // Properties are used by Jackson when deserializing
public record StaticDataCandidateTableJson(Collection<String> tableName, boolean isValidForStaticData, long estimatedRowCount, Collection<StaticDataCandidateColumnJson> columns) { }
