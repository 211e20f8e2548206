/*
 * Exposes two options under explicit hyphenated names, each read afresh from the wrapped model's
 * options on every call.
 */
package org.flywaydb.compare.rg.proxies;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;

import org.flywaydb.compare.rg.models.postgresql.PostgreSqlOptionsModel;

@AllArgsConstructor
public final class PostgreSqlOptionsModelProxy implements OptionsModelProxy {
    private final PostgreSqlOptionsModel model;

    @JsonProperty("ignore-newlines-in-text-objects")
    public String getIgnoreNewlinesInTextObjects() {
        return model.getOptions().getIgnores().getIgnoreNewlinesInTextObjects();
    }

    /**
     * Exposed as detect-renames rather than a name derived from the getter, so the getter can be
     * renamed without changing the option name.
     */
    @JsonProperty("detect-renames")
    public String getDetectTableAndColumnRenames() {
        return  model.getOptions().getBehavior().getDetectRenames();
    }
}
