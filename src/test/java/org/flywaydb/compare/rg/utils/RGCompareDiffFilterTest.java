/*
 * Checks which differences the filter keeps. The filter is built from the set of schema-level
 * object types, the compared schema names and the internal objects to hide. Equal differences are
 * dropped. Objects in other schemas are dropped, while objects with no schema are kept. Internal
 * objects match by type and name without regard to case.
 */
package org.flywaydb.compare.rg.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareObjectWithSql;

class RGCompareDiffFilterTest {
    /**
     * The internal table has a null schema, and it still matches a schema_history table in main.
     */
    private final RGCompareDiffFilter filter = new RGCompareDiffFilter(Set.of("schema"), List.of("main"),
            List.of(new RGCompareDiffFilter.InternalObject("table", null, "schema_history")));

    private static RGCompareDifference diff(String type, String objectType, String schema, String name) {
        return new RGCompareDifference("id", type, new RGCompareObjectWithSql(objectType, schema, name, "sql"), null);
    }

    @Test
    void equalDifferencesAreDropped() {
        assertTrue(filter.shouldInclude(diff("Different", "table", "main", "t")));
        assertFalse(filter.shouldInclude(diff("Equal", "table", "main", "t")));
    }

    @Test
    void schemasAreMatchedByNameForSchemaTypesAndBySchemaOtherwise() {
        assertFalse(filter.shouldInclude(diff("OnlyInSource", "table", "other", "t")));
        // A table with no schema is kept even though a schema list is given.
        assertTrue(filter.shouldInclude(diff("OnlyInSource", "table", null, "t")));
        assertTrue(filter.shouldInclude(diff("OnlyInSource", "schema", null, "main")));
        // For an object of type schema, the name is checked, not the schema field: a schema named
        // other is dropped although its schema field is main.
        assertFalse(filter.shouldInclude(diff("OnlyInSource", "schema", "main", "other")));
        // An empty schema list keeps objects from any schema.
        assertTrue(new RGCompareDiffFilter(Set.of(), List.of(), List.of()).shouldInclude(diff("OnlyInSource", "table", "other", "t")));
    }

    @Test
    void internalObjectsAreDroppedWhateverTheirCase() {
        assertFalse(filter.shouldInclude(diff("OnlyInSource", "TABLE", "main", "Schema_History")));
        // The same name with a different type, view, is kept.
        assertTrue(filter.shouldInclude(diff("OnlyInSource", "view", "main", "schema_history")));
    }
}
