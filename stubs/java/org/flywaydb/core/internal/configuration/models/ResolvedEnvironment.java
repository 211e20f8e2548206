// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.configuration.models;

import java.util.List;

import lombok.Data;

/**
 * One named environment of the configuration: where its database is and which schemas it holds.
 */
@Data
public class ResolvedEnvironment {
    private String url;
    private String user;
    private String password;
    private List<String> schemas = List.of();
}
