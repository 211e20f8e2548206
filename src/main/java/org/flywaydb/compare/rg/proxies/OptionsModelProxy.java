package org.flywaydb.compare.rg.proxies;

/**
 * Exposes the engine-specific options of a comparison engine through getters.
 * <p>Each getter of an implementing proxy provides one engine-specific option. The option name follows
 * the getter name, unless it is set explicitly in a <code>@JsonProperty</code> annotation, for instance:
 * <pre>
 *      &#64;JsonProperty("ignore-newlines-in-text-objects")
 *      public String getIgnoreNewlinesInTextObjects(){...}
 * </pre>
 */
public interface OptionsModelProxy {
}
