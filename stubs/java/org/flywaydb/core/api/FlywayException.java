// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.api;

public class FlywayException extends RuntimeException {
    private final ErrorCode errorCode;

    public FlywayException() {
        this(null, null, CoreErrorCode.ERROR);
    }

    public FlywayException(Throwable cause) {
        this(cause == null ? null : cause.toString(), cause, CoreErrorCode.ERROR);
    }

    public FlywayException(String message) {
        this(message, null, CoreErrorCode.ERROR);
    }

    public FlywayException(String message, ErrorCode errorCode) {
        this(message, null, errorCode);
    }

    public FlywayException(String message, Throwable cause) {
        this(message, cause, CoreErrorCode.ERROR);
    }

    public FlywayException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
