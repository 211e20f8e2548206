/*
 * Reports whether the Redgate Compare plugin configuration lists any static data tables; an empty
 * list gives false.
 */
package org.flywaydb.compare.rg.utils;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.comparison.core.config.StaticDataTableModel;
import org.flywaydb.core.api.configuration.Configuration;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ConfigStaticDataUtils {
    public static boolean hasStaticData(Configuration config) {
        RedgateCompareConfigurationExtension compareConfig = config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);
        List<StaticDataTableModel> staticDataTables = compareConfig.getStaticDataTables();
        return !staticDataTables.isEmpty();
    }
}
