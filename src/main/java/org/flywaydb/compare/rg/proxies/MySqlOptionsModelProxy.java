/*
 * Exposes one option, ignore-newlines-in-text-objects, by reading it from the wrapped model's
 * ignores section on every call.
 */
package org.flywaydb.compare.rg.proxies;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;

import org.flywaydb.compare.rg.models.mysql.MySqlOptionsModel;

@AllArgsConstructor
public final class MySqlOptionsModelProxy implements OptionsModelProxy {
    private final MySqlOptionsModel model;

    /**
     * The annotation fixes the exposed name, so renaming the getter leaves the option name
     * unchanged.
     */
    @JsonProperty("ignore-newlines-in-text-objects")
    public String getIgnoreNewlinesInTextObjects() {
        return model.getOptions().getIgnores().getIgnoreNewlinesInTextObjects();
    }
}
