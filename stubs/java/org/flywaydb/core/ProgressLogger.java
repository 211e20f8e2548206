// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core;

public interface ProgressLogger {
    void pushSteps(int steps);

    ProgressLogger subTask(String name);

    void log(String message);

    void log(String message, int step);
}
