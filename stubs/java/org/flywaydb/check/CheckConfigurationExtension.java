// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.check;

import lombok.Data;

/**
 * The check command's settings.
 */
@Data
public class CheckConfigurationExtension {
    private String buildEnvironment;
    private String url;
    private String user;
    private String password;
    private String nextSnapshot;
    private String deployedSnapshot;
    private String[] appliedMigrations;
    private String filterFile;
}
