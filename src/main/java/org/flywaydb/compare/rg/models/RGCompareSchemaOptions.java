/*
 * Holds source and target schema lists and turns them into command-line option pairs for the
 * engine. withDirection swaps the two lists for the reverse direction, so call getOptions on its
 * result.
 */
package org.flywaydb.compare.rg.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.flywaydb.comparison.core.models.ComparisonDirection;

public record RGCompareSchemaOptions(Collection<String> sourceSchemas, Collection<String> targetSchemas, boolean useOmitSchemasOption) {
    public static RGCompareSchemaOptions empty() {
        return new RGCompareSchemaOptions(List.of(), List.of(), false);
    }

    /**
     * Oracle uses underscores in the option names. For example, sources [a,b] and target [c] on a
     * non-Oracle engine with omit on give: --option source-schemas=a,b --option target-schemas=c
     * --option omit-schema-names=true. If both lists are empty, nothing is emitted, even with omit
     * on.
     */
    public List<String> getOptions(RGCompareEngineName engineName) {
        if (sourceSchemas.isEmpty() && targetSchemas.isEmpty()) {
            return List.of();
        }

        var isOracle = engineName.equals(RGCompareEngineName.ORACLE);

        var result = new ArrayList<String>();
        result.add("--option");
        result.add((isOracle ? "source_schemas=" : "source-schemas=") + String.join(",", sourceSchemas));
        result.add("--option");
        result.add((isOracle ? "target_schemas=" : "target-schemas=") + String.join(",", targetSchemas));
        if (useOmitSchemasOption) {
            result.add("--option");
            result.add("omit-schema-names=true");
        }

        return result;
    }

    /**
     * Any direction other than SOURCE_TO_TARGET, null included, swaps source and target.
     */
    public RGCompareSchemaOptions withDirection(ComparisonDirection direction) {
        return direction == ComparisonDirection.SOURCE_TO_TARGET
                ? this
                : new RGCompareSchemaOptions(targetSchemas, sourceSchemas, useOmitSchemasOption);
    }
}
