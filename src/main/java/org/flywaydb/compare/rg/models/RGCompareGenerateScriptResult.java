/*
 * A generated script together with the warnings raised while producing it.
 */
package org.flywaydb.compare.rg.models;

public record RGCompareGenerateScriptResult(
        String script,
        RGCompareGenerateScriptWarning[] warnings) {
}
