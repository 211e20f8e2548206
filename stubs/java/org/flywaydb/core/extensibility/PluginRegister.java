// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.extensibility;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.flywaydb.check.CheckConfigurationExtension;
import org.flywaydb.cherrypick.CherryPickConfigurationExtension;
import org.flywaydb.core.FlywayTelemetryManager;

/**
 * The plug-ins found by ServiceLoader, beside the host's own check, cherry-pick and telemetry
 * objects.
 */
public class PluginRegister {
    private final List<Object> plugins = new ArrayList<>();

    public static PluginRegister load() {
        PluginRegister register = new PluginRegister();
        ServiceLoader.load(Plugin.class).forEach(register.plugins::add);
        register.plugins.add(new CheckConfigurationExtension());
        register.plugins.add(new CherryPickConfigurationExtension());
        register.plugins.add(new FlywayTelemetryManager());
        return register;
    }

    public <T> T getPlugin(Class<T> type) {
        return getPluginInstanceOf(type);
    }

    public <T> T getPluginInstanceOf(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    public <T> List<T> getPlugins(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * A configuration copied for another data source gets its own cherry-pick list, so a list set
     * on the copy does not reach the original.
     */
    public PluginRegister copy() {
        PluginRegister register = new PluginRegister();
        plugins.forEach(p -> register.plugins.add(p instanceof CherryPickConfigurationExtension c ? c.copy() : p));
        return register;
    }
}
