/*
 * Registers as a Flyway plugin named "Redgate Compare" whose version is whatever the compare CLI
 * reports for the given configuration.
 */
package org.flywaydb.compare.rg.utils;

import org.flywaydb.compare.rg.utils.cli.RGCompareCliFactoryImpl;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.extensibility.Plugin;

public class RGCompareVersionReporter implements Plugin {

    @Override
    public String getName() {
        return "Redgate Compare";
    }

    @Override
    public String getPluginVersion(Configuration config) {
        // A new factory and CLI are built on every call, and the result is not cached.
        return new RGCompareCliFactoryImpl().createRGCompareCli(config).version();
    }
}
