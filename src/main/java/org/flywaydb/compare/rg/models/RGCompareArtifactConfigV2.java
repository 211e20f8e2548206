/*
 * Holds artifact settings as flat fields, with schema lists and the two boxed flags directly in
 * place of a configuration object; either flag may be null.
 */
package org.flywaydb.compare.rg.models;

import java.util.Collection;
import java.util.Set;

import org.flywaydb.comparison.core.models.ComparisonMetadata;

public record RGCompareArtifactConfigV2(
        RGCompareEngineName engineName,
        Collection<RGCompareObjectType> objectTypes,
        Set<String> schemaTypes,
        ComparisonMetadata comparisonMetadata,
        Collection<String> sourceSchemas,
        Collection<String> targetSchemas,
        Boolean omitSchemaNames,
        Boolean includeInternalObjects) {
}
