// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.check.result;

/**
 * A change report: the differences as the compare engine returned them (JSON).
 */
public record CompareResult(String differences) {
}
