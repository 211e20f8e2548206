// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.check.drift;

import org.flywaydb.check.result.CompareResult;

public record DriftResult(CompareResult compareResult) {
}
