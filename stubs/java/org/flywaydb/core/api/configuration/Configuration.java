// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api.configuration;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonSetter;

import lombok.Getter;
import lombok.Setter;

import org.flywaydb.core.api.pattern.ValidatePattern;
import org.flywaydb.core.extensibility.PluginRegister;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;
import org.flywaydb.core.internal.configuration.resolvers.ProvisionerMode;
import org.flywaydb.core.ProgressLogger;

/**
 * The host's settings: named environments, the current one, schemas, the report filename, the
 * working directory, the encoding, the migrations folder and the plug-ins.
 */
@Getter
@Setter
public class Configuration {
    private Map<String, ResolvedEnvironment> environments = new HashMap<>();
    private String environment;
    private String[] schemas = new String[0];
    private String reportFilename = "report";
    private String workingDirectory;
    private Charset encoding = StandardCharsets.UTF_8;
    /**
     * Flyway's default location is classpath:db/migration; this stub defaults to a folder named
     * migrations.
     */
    private String locations = "migrations";
    private ValidatePattern[] ignoreMigrationPatterns = {ValidatePattern.fromPattern("*:future")};
    private PluginRegister pluginRegister = PluginRegister.load();
    private Map<String, Object> rootConfigurations = new HashMap<>();
    private String url;
    private String user;
    private String password;
    private boolean cleanDisabled = true;
    private boolean validateOnMigrate = true;

    /**
     * The mode and progress arguments are ignored and the environment is a plain map lookup,
     * whereas Flyway runs its resolvers and provisioners here.
     */
    public ResolvedEnvironment getResolvedEnvironment(String name, ProvisionerMode mode, ProgressLogger progress) {
        return name == null ? null : environments.get(name);
    }

    public String getCurrentEnvironmentName() {
        return environment;
    }

    @JsonSetter("ignoreMigrationPatterns")
    public void ignoreMigrationPatterns(String... patterns) {
        ignoreMigrationPatterns = Arrays.stream(patterns).map(ValidatePattern::fromPattern).toArray(ValidatePattern[]::new);
    }

    public ModernConfig getModernConfig() {
        return new ModernConfig(rootConfigurations);
    }

    public record ModernConfig(Map<String, Object> getRootConfigurations) {
    }

    Configuration copy() {
        Configuration copy = new Configuration();
        copy.environments = environments;
        copy.environment = environment;
        copy.schemas = schemas;
        copy.reportFilename = reportFilename;
        copy.workingDirectory = workingDirectory;
        copy.encoding = encoding;
        copy.locations = locations;
        copy.ignoreMigrationPatterns = ignoreMigrationPatterns;
        copy.pluginRegister = pluginRegister.copy();
        copy.rootConfigurations = rootConfigurations;
        copy.url = url;
        copy.user = user;
        copy.password = password;
        copy.cleanDisabled = cleanDisabled;
        copy.validateOnMigrate = validateOnMigrate;
        return copy;
    }
}
