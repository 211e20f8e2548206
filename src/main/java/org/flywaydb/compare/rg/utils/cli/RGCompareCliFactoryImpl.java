/*
 * Factory for the base client; sharing the package gives it access to the package-private
 * constructor.
 */
package org.flywaydb.compare.rg.utils.cli;

import org.flywaydb.core.api.configuration.Configuration;

public class RGCompareCliFactoryImpl implements RGCompareCliFactory {
    @Override
    public RGCompareCli createRGCompareCli(Configuration config) {
        return new RGCompareCli(config);
    }
}
