// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api.logging;

/**
 * Writes to standard error; debug lines only with -Dflyway.debug=true.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        // Unlike this stub, Flyway's own factory uses a detected logging framework.
        return new Log() {
            public boolean isDebugEnabled() {
                return Boolean.getBoolean("flyway.debug");
            }

            public void debug(String message) {
                if (isDebugEnabled()) {
                    print("DEBUG", message);
                }
            }

            public void info(String message) {
                print("INFO", message);
            }

            public void warn(String message) {
                print("WARNING", message);
            }

            public void error(String message) {
                print("ERROR", message);
            }

            private void print(String level, String message) {
                System.err.println(level + " " + type.getSimpleName() + ": " + message);
            }
        };
    }
}
