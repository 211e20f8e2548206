/*
 * Immutable record that groups six lists describing a compare engine: its commands, object types,
 * supported options, and model, comparison and deployment option names.
 */
package org.flywaydb.compare.rg.models.json;

import java.util.List;

public record RGCompareEngineMetadataJson(
    List<String> supportedCommands,
    List<RGCompareObjectTypeJson> objectTypes,
    List<RGCompareSupportedOptionJson> supportedOptions,
    List<String> modelOptions,
    List<String> comparisonOptions,
    List<String> deploymentOptions
) { }
