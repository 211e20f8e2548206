/*
 * Decides which differences from a compare result are kept. It drops "Equal" rows, keeps only
 * objects in the requested schemas, and removes Flyway's own internal objects unless the caller
 * asks to include them. Two factories build the same filter, one from a diff request and one from
 * an artifact configuration. Both translate the internal objects' human-readable type names into
 * CLI type names using the engine's object-type list. shouldInclude is then evaluated once per
 * difference.
 */
package org.flywaydb.compare.rg.utils;

import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.flywaydb.compare.rg.models.RGCompareArtifactConfigV2;
import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareObjectType;
import org.flywaydb.compare.rg.models.RGCompareObjectWithSql;
import org.flywaydb.comparison.core.DiffRequest;
import org.flywaydb.comparison.core.FilteredFlywayObject;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.util.StringUtils;

@AllArgsConstructor
public class RGCompareDiffFilter {
    /**
     * Object types whose own name is a schema; for these the object's name, not its schema field,
     * is checked against the schema list.
     */
    private final Collection<String> schemaTypes;
    /**
     * An empty collection allows every schema.
     */
    private final Collection<String> schemas;
    /**
     * Empty when internal objects are included, so nothing is filtered out as internal.
     */
    private final Collection<InternalObject> internalObjectFilters;

    public static RGCompareDiffFilter fromDiffRequest(Configuration config, RGCompareEngineData engineData, DiffRequest diffRequest) {
        // toMap throws on a duplicate key, so each human-readable type name must be unique in the
        // engine data.
        Map<String, String> lookup = engineData.objectTypes().stream()
                .collect(toMap(RGCompareObjectType::humanReadable, RGCompareObjectType::fromRgCompare));
        // A null schema list on either side counts as none. The allowed schemas are the union of
        // both sides, and the set removes duplicates.
        Collection<String> fromSchemas = Optional.ofNullable(diffRequest.from().getSchemas()).orElse(List.of());
        Collection<String> toSchemas = Optional.ofNullable(diffRequest.to().getSchemas()).orElse(List.of());

        return new RGCompareDiffFilter(
                engineData.schemaTypes(),
                Stream.concat(fromSchemas.stream(), toSchemas.stream()).collect(toSet()),
                diffRequest.includeInternalObjects() ?
                        List.of() :
                        FilteredFlywayObject.filteredObjects(config).stream()
                                .map(x -> new InternalObject(lookup.getOrDefault(x.type(), x.type()), x.schema(), x.name()))
                                .toList()

        );
    }

    public static RGCompareDiffFilter fromArtifact(Configuration config, RGCompareArtifactConfigV2 artifactConfig) {
        Map<String, String> lookup = artifactConfig.objectTypes().stream()
                .collect(toMap(RGCompareObjectType::humanReadable, RGCompareObjectType::fromRgCompare));
        Collection<String> sourceSchemas = Optional.ofNullable(artifactConfig.sourceSchemas()).orElse(List.of());
        Collection<String> targetSchemas = Optional.ofNullable(artifactConfig.targetSchemas()).orElse(List.of());

        return new RGCompareDiffFilter(
                artifactConfig.schemaTypes(),
                Stream.concat(sourceSchemas.stream(), targetSchemas.stream()).toList(),
                artifactConfig.includeInternalObjects() ?
                        List.of() :
                        FilteredFlywayObject.filteredObjects(config).stream()
                                .map(x -> new InternalObject(lookup.getOrDefault(x.type(), x.type()), x.schema(), x.name()))
                                .toList()
        );
    }

    /**
     * Example: a difference of type "Equal" is always dropped. A changed table in schema HR, with
     * schemas {HR} and no matching internal filter, is kept. Only one side has to pass the schema
     * test, but a match on either side against an internal filter drops the difference.
     */
    public boolean shouldInclude(RGCompareDifference diff) {
        return !"Equal".equals(diff.getDifferenceType())
                && (
                        isSchemaIncluded(diff.getInSource()) ||
                                isSchemaIncluded(diff.getInTarget())
                )
                && !isFilteredObject(diff);
    }

    private boolean isSchemaIncluded(RGCompareObjectWithSql obj) {
        // A null side never passes, so the other side must.
        if (obj == null) return false;

        // If we've not got a schemafied object, always return true
        // If the object type is in our known list of schemafied objects, check the name
        // If there is no list of schemas required, return true
        // Else, the object is a schema object and has a schema, check if that's in our list
        if (schemaTypes.contains(obj.getObjectType())) {
            return schemas.isEmpty() || schemas.contains(obj.getName());
        } else {
            return !StringUtils.hasText(obj.getSchema()) || schemas.isEmpty() || schemas.contains(obj.getSchema());
        }
    }

    /**
     * True if any internal filter matches the source side or the target side.
     */
    private boolean isFilteredObject(RGCompareDifference obj) {
        return internalObjectFilters.stream()
                .anyMatch(x -> x.matches(obj.getInSource()) || x.matches(obj.getInTarget()));
    }

    /**
     * A null field acts as a wildcard, and every comparison ignores case. Example: ("table", null,
     * "T") matches a table named T in any schema.
     */
    record InternalObject(String type, String schema, String name) {
        boolean matches(RGCompareObjectWithSql obj) {
            return (
                    obj != null
                            && (type == null || type.equalsIgnoreCase(obj.getObjectType()))
                            && (schema == null || schema.equalsIgnoreCase(obj.getSchema()))
                            && (name == null || name.equalsIgnoreCase(obj.getName()))
            );
        }
    }
}
