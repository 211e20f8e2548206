/*
 * Turns an error object from the comparison engine into a FlywayException. Its message is the
 * error's message, a line break, then "Details: " and the details, and the engine's string code is
 * mapped to an error code. replaceDefaultCode returns a copy carrying the caller's code only when
 * the mapping fell back to COMPARISON_ERROR; otherwise it returns the same instance.
 */
package org.flywaydb.compare.rg.exception;

import lombok.Getter;

import org.flywaydb.compare.rg.models.RGCompareError;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.api.ErrorCode;
import org.flywaydb.core.api.FlywayException;

@Getter
public class RGCompareException extends FlywayException {
    private final RGCompareError error;

    public RGCompareException(RGCompareError error) {
        super(
            error.error().message() + System.lineSeparator() + "Details: " + error.error().details(),
                mapErrorCode(error.error().code()));
        this.error = error;
    }

    private RGCompareException(RGCompareError error, ErrorCode code) {
        super(
            error.error().message() + System.lineSeparator() + "Details: " + error.error().details(),
            code
        );
        this.error = error;
    }

    public RGCompareException replaceDefaultCode(ErrorCode newCode) {
        if (getErrorCode() == CompareErrorCode.COMPARISON_ERROR) {
            return new RGCompareException(error, newCode);
        }
        return this;
    }
    /**
     * Several engine codes share one result: for example, "NotAJdbcUrl" gives
     * COMPARISON_DATABASE_CONNECTION_FAILED. Any code not listed gives COMPARISON_ERROR.
     */
    private static ErrorCode mapErrorCode(String code) {
        return switch (code) {
            case "Unhandled" -> CompareErrorCode.COMPARISON_FAULT;
            case "ConnectionToDatabaseFailed", "NotAJdbcUrl", "FailedToParseJdbcUrl" -> CompareErrorCode.COMPARISON_DATABASE_CONNECTION_FAILED;
            case "InputTooNew" -> CompareErrorCode.COMPARISON_ENGINE_UPDATE_REQUIRED;
            default -> CompareErrorCode.COMPARISON_ERROR;
        };
    }
}
