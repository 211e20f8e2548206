/*
 * Groups the inputs for one comparison artifact: the engine, the compare configuration extension,
 * the comparison metadata, the object types to include and the schema options.
 */
package org.flywaydb.compare.rg.models;

import java.util.List;

import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.comparison.core.models.ComparisonMetadata;

public record RGCompareArtifactConfig(RGCompareEngineName engineName,
                                      RedgateCompareConfigurationExtension config,
                                      ComparisonMetadata comparisonMetadata,
                                      List<RGCompareObjectType> objectTypes,
                                      RGCompareSchemaOptions schemaOptions) {
}
