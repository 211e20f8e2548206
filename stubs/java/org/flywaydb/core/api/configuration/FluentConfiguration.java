// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api.configuration;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.pattern.ValidatePattern;

/**
 * What Flyway.configure() returns: a copy of a configuration, changed for one data source.
 */
public class FluentConfiguration {
    private Configuration configuration = new Configuration();

    public FluentConfiguration configuration(Configuration configuration) {
        this.configuration = configuration.copy();
        return this;
    }

    public FluentConfiguration dataSource(String url, String user, String password) {
        configuration.setUrl(url);
        configuration.setUser(user);
        configuration.setPassword(password);
        return this;
    }

    public FluentConfiguration cleanDisabled(boolean cleanDisabled) {
        configuration.setCleanDisabled(cleanDisabled);
        return this;
    }

    public FluentConfiguration validateOnMigrate(boolean validateOnMigrate) {
        configuration.setValidateOnMigrate(validateOnMigrate);
        return this;
    }

    public FluentConfiguration ignoreMigrationPatterns(ValidatePattern... patterns) {
        configuration.setIgnoreMigrationPatterns(patterns);
        return this;
    }

    public Flyway load() {
        return new Flyway(configuration);
    }
}
