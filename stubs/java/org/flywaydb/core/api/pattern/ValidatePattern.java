// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api.pattern;

/**
 * A "version:state" pattern such as "*:pending"; "*" matches any version or state.
 */
public record ValidatePattern(String version, String state) {
    public static ValidatePattern fromPattern(String pattern) {
        String[] parts = pattern.split(":", 2);
        // No colon means any state here; Flyway throws instead.
        return new ValidatePattern(parts[0], parts.length > 1 ? parts[1] : "*");
    }

    public boolean matches(String migrationVersion, String migrationState) {
        return ("*".equals(version) || version.equals(migrationVersion))
                && ("*".equals(state) || state.equalsIgnoreCase(migrationState));
    }
}
