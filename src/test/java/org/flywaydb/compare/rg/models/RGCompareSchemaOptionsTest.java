/*
 * Checks that schema options become pairs of "--option" and a key=value string. The key spelling
 * depends on the engine, and the source and target lists swap when the direction is reversed.
 */
package org.flywaydb.compare.rg.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import org.flywaydb.comparison.core.models.ComparisonDirection;

class RGCompareSchemaOptionsTest {
    @Test
    void optionsByEngineAndDirection() {
        RGCompareSchemaOptions options = new RGCompareSchemaOptions(List.of("a", "b"), List.of("c"), true);
        assertEquals(List.of("--option", "source-schemas=a,b", "--option", "target-schemas=c", "--option", "omit-schema-names=true"),
                options.getOptions(RGCompareEngineName.POSTGRESQL));
        // With the direction reversed, a,b moves to the target side and c to the source side.
        // Oracle keys use underscores, yet omit-schema-names keeps its hyphens.
        assertEquals(List.of("--option", "source_schemas=c", "--option", "target_schemas=a,b", "--option", "omit-schema-names=true"),
                options.withDirection(ComparisonDirection.TARGET_TO_SOURCE).getOptions(RGCompareEngineName.ORACLE));
        assertEquals(List.of(), RGCompareSchemaOptions.empty().getOptions(RGCompareEngineName.ORACLE));
    }
}
