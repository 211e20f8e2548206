// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.check;

import org.flywaydb.check.drift.DriftResult;
import org.flywaydb.check.result.CompareResult;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.extensibility.Plugin;

public interface CompareEngine extends Plugin {
    CompareResult generateChangeReport(CheckConfigurationExtension configuration, Configuration flywayConfiguration);

    DriftResult generateDriftReport(CheckConfigurationExtension configuration, Configuration flywayConfiguration);

    String generateSnapshot(Configuration flywayConfiguration);

    boolean handlesUrl(String url);

    boolean handlesSnapshot(String snapshotFilename);

    boolean handlesDatabase(Configuration configuration, CheckConfigurationExtension configurationExtension);
}
