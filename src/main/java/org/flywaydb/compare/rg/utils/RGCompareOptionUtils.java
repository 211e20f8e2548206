/*
 * Builds CLI "--option" arguments from the engine-specific options section of the plugin
 * configuration. The section is wrapped in a per-engine options-model proxy, and its public
 * getters are read by reflection. Every getter returning true is folded into one combined
 * "options=a,b" entry, and every non-null String getter becomes its own "name=value" entry. A null
 * or unrecognised engine uses an empty proxy.
 */
package org.flywaydb.compare.rg.utils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.proxies.EmptyOptionsModelProxy;
import org.flywaydb.compare.rg.proxies.MySqlOptionsModelProxy;
import org.flywaydb.compare.rg.proxies.OptionsModelProxy;
import org.flywaydb.compare.rg.proxies.OracleOptionsModelProxy;
import org.flywaydb.compare.rg.proxies.PostgreSqlOptionsModelProxy;
import org.flywaydb.compare.rg.proxies.SqlServerOptionsModelProxy;
import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RGCompareOptionUtils {
    public static List<String> getOptions(RGCompareEngineName engine, Configuration flywayConfiguration) {
        return getOptions(getOptionsModel(engine, flywayConfiguration));
    }

    public static List<String> getOptions(RGCompareEngineName engine, RedgateCompareConfigurationExtension config) {
        return getOptions(getOptionsModel(engine, config));
    }

    /**
     * Example: getters yielding true for A and B and the String "x" for C give ["--option",
     * "options=A,B", "--option", "C=x"]. The order inside the list comes from an unordered method
     * set and is not fixed.
     */
    public static List<String> getOptions(OptionsModelProxy optionsModel) {
        ArrayList<String> result = new ArrayList<>();
        Set<Method> propertyMethods = getPropertyMethods(optionsModel);

        List<String> trueParams = getOnlyBooleanTrueParams(optionsModel, propertyMethods);
        if (!trueParams.isEmpty()) {
            result.addAll(Arrays.asList("--option", "options=" + String.join(",", trueParams)));
        }

        for (String stringParam : getOnlyStringParams(optionsModel, propertyMethods)) {
            result.addAll(Arrays.asList("--option", stringParam));
        }

        return result;
    }

    public static OptionsModelProxy getOptionsModel(RGCompareEngineName engineName, Configuration config) {
        return getOptionsModel(
                engineName,
                config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class)
        );
    }

    /**
     * Each engine gets its own section of the configuration; the checks run in order, and an
     * engine matching none of them falls through to the empty proxy.
     */
    private static OptionsModelProxy getOptionsModel(RGCompareEngineName engineName, RedgateCompareConfigurationExtension config) {

        if (engineName == null) {
            return new EmptyOptionsModelProxy();
        }
        if (engineName.equals(RGCompareEngineName.SQLSERVER)) {
            return new SqlServerOptionsModelProxy(config.getSqlServer());
        }
        if (engineName.equals(RGCompareEngineName.MYSQL)) {
            return new MySqlOptionsModelProxy(config.getMySql());
        }
        if (engineName.equals(RGCompareEngineName.POSTGRESQL)) {
            return new PostgreSqlOptionsModelProxy(config.getPostgresql());
        }
        if (engineName.equals(RGCompareEngineName.ORACLE)) {
            return new OracleOptionsModelProxy(config.getOracle());
        }
        return new EmptyOptionsModelProxy();
    }

    /**
     * getMethods includes inherited public methods such as getClass; its return type is neither
     * Boolean nor String, so the later filters discard it.
     */
    private static Set<Method> getPropertyMethods(Object model) {
        return Arrays.stream(model.getClass().getMethods())
                .filter(m -> m.getName().startsWith("get"))
                .collect(Collectors.toSet());
    }

    private static List<String> getOnlyBooleanTrueParams(Object model, Collection<Method> methods) {
        return methods.stream()
                .filter(method -> {
                    try {
                        // Only getters whose return type can hold a Boolean pass this test. A
                        // primitive boolean return type does not, because boolean.class is not
                        // assignable from Boolean.class.
                        return method.getReturnType().isAssignableFrom(Boolean.class) && (boolean) method.invoke(model);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Reflection failures stop option building with a FlywayException.
                        throw new FlywayException(e);
                    }
                })
                .map(RGCompareOptionUtils::getPropertyName)
                .toList();
    }

    private static List<String> getOnlyStringParams(Object model, Collection<Method> methods) {
        return methods.stream()
                .map(method -> {
                    try {
                        // Getters returning any other type map to null and are removed by the
                        // filter below, as are String getters that return null.
                        Object value = method.getReturnType().isAssignableFrom(String.class) ? method.invoke(model) : null;
                        return value == null ? null : getPropertyName(method) + "=" + value;
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new FlywayException(e);
                    }
                })
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * A JsonProperty name takes priority; otherwise the "get" prefix is removed, so getIgnoreCase
     * becomes "IgnoreCase".
     */
    private static String getPropertyName(Method method) {
        if (method.isAnnotationPresent(JsonProperty.class)) {
            return method.getAnnotation(JsonProperty.class).value();
        }

        return method.getName().substring(3);
    }
}
