// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.exception;

import org.flywaydb.core.api.FlywayException;

public class FlywayReportNotConfiguredException extends FlywayException {
    public FlywayReportNotConfiguredException(String reportType, String message) {
        super(reportType + " report is not configured: " + message);
    }
}
