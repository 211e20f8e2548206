// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core;

public class ProgressLoggerEmpty implements ProgressLogger {
    public void pushSteps(int steps) {
    }

    public ProgressLogger subTask(String name) {
        return this;
    }

    public void log(String message) {
    }

    public void log(String message, int step) {
    }
}
