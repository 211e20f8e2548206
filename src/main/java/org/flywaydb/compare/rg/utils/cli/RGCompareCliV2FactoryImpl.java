/*
 * Factory for RGCompareCliV2; the narrower return type exposes its V2 commands without a cast.
 */
package org.flywaydb.compare.rg.utils.cli;

import org.flywaydb.core.api.configuration.Configuration;

public class RGCompareCliV2FactoryImpl implements RGCompareCliFactory {
    @Override
    public RGCompareCliV2 createRGCompareCli(Configuration config) {
        return new RGCompareCliV2(config);
    }
}
