/*
 * Describes one engine's capabilities: whether it is supported, its commands, object types and
 * schema types, and whether schema names may be omitted.
 */
package org.flywaydb.compare.rg.models;

import java.util.List;
import java.util.Set;

public record RGCompareEngineData(
        RGCompareEngineName engineName,
        Boolean isSupported,
        List<String> supportedCommands,
        List<RGCompareObjectType> objectTypes,
        Set<String> schemaTypes,
        Boolean omitSchemaNames) {
}
