/*
 * Creates an engine client from a configuration; each implementation picks which client class.
 */
package org.flywaydb.compare.rg.utils.cli;

import org.flywaydb.core.api.configuration.Configuration;

public interface RGCompareCliFactory {
    RGCompareCli createRGCompareCli(Configuration config);
}
