// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.extensibility;

/**
 * A plug-in's settings, bound from the configuration section named by its namespace.
 */
public interface ConfigurationExtension extends Plugin {
    String getNamespace();

    String getConfigurationParameterFromEnvironmentVariable(String environmentVariable);
}
