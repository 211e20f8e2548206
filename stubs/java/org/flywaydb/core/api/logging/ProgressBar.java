// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api.logging;

/**
 * A progress line as the engine prints it: {"progress":{"percent":N,"message":"..."}}.
 */
public record ProgressBar(Progress progress) {
    public record Progress(int percent, String message) {
    }
}
