/*
 * Checks how an options model, read through a proxy, is turned into engine arguments. True boolean
 * flags are joined by commas into one options= value after a single "--option". String settings
 * become key=value pairs named by their JSON property. A PostgreSQL model with nothing set gives
 * no arguments, and so does the empty proxy.
 */
package org.flywaydb.compare.rg.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import org.flywaydb.compare.rg.models.oracle.OracleOptionsModel;
import org.flywaydb.compare.rg.models.postgresql.PostgreSqlOptionsModel;
import org.flywaydb.compare.rg.proxies.EmptyOptionsModelProxy;
import org.flywaydb.compare.rg.proxies.OracleOptionsModelProxy;
import org.flywaydb.compare.rg.proxies.PostgreSqlOptionsModelProxy;

class RGCompareOptionUtilsTest {
    @Test
    void trueFlagsAreJoinedIntoOneOption() {
        OracleOptionsModel oracle = new OracleOptionsModel();
        oracle.getOptions().getBehavior().setExcludeSchemaNames(true);
        oracle.getOptions().getStorage().setIncludeStorageLogging(true);
        List<String> options = RGCompareOptionUtils.getOptions(new OracleOptionsModelProxy(oracle));
        assertEquals(2, options.size());
        assertEquals("--option", options.get(0));
        // The flag order is not checked, so the comma-joined value is compared as a set.
        Set<String> flags = Set.of(options.get(1).substring("options=".length()).split(","));
        // FastDependencies and IncludeSetDefineOff are never set in this test, so they are
        // expected to be true in a fresh Oracle model.
        assertTrue(flags.containsAll(Set.of("ExcludeTargetSchemaName", "IncludeStorageLogging", "FastDependencies", "IncludeSetDefineOff")), flags.toString());
        // ForceColumnOrder is expected to be false in a fresh model and so left out.
        assertFalse(flags.contains("ForceColumnOrder"));
    }

    @Test
    void stringsUseTheirJsonPropertyNames() {
        PostgreSqlOptionsModel postgresql = new PostgreSqlOptionsModel();
        assertEquals(List.of(), RGCompareOptionUtils.getOptions(new PostgreSqlOptionsModelProxy(postgresql)));
        // detectRenames is written under the key detect-renames.
        postgresql.getOptions().getBehavior().setDetectRenames("tables");
        assertEquals(List.of("--option", "detect-renames=tables"), RGCompareOptionUtils.getOptions(new PostgreSqlOptionsModelProxy(postgresql)));
        assertEquals(List.of(), RGCompareOptionUtils.getOptions(new EmptyOptionsModelProxy()));
    }
}
