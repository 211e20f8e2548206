/*
 * Checks how an engine error code becomes a CompareErrorCode, how the message and details are
 * joined, and when replaceDefaultCode changes the code.
 */
package org.flywaydb.compare.rg.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import org.flywaydb.compare.rg.models.RGCompareError;
import org.flywaydb.comparison.core.CompareErrorCode;

class RGCompareExceptionTest {
    private static RGCompareException exception(String code) {
        return new RGCompareException(new RGCompareError(new RGCompareError.ErrorBody(code, "message", "details")));
    }

    @Test
    void engineCodesMapToCompareCodes() {
        assertEquals(CompareErrorCode.COMPARISON_FAULT, exception("Unhandled").getErrorCode());
        assertEquals(CompareErrorCode.COMPARISON_DATABASE_CONNECTION_FAILED, exception("NotAJdbcUrl").getErrorCode());
        assertEquals(CompareErrorCode.COMPARISON_ENGINE_UPDATE_REQUIRED, exception("InputTooNew").getErrorCode());
        // Any code not mapped, here "Foo", falls back to COMPARISON_ERROR.
        assertEquals(CompareErrorCode.COMPARISON_ERROR, exception("Foo").getErrorCode());
        // The message is the error message, a platform line separator, then "Details: " and the
        // details.
        assertEquals("message" + System.lineSeparator() + "Details: details", exception("Foo").getMessage());
    }

    @Test
    void replaceDefaultCodeKeepsMappedCodes() {
        assertEquals(CompareErrorCode.COMPARISON_MAPPING_FAILED,
                exception("Foo").replaceDefaultCode(CompareErrorCode.COMPARISON_MAPPING_FAILED).getErrorCode());
        RGCompareException mapped = exception("Unhandled");
        // An exception whose code was mapped from a known engine code comes back as the same
        // instance, while the unmapped "Foo" takes the given code.
        assertSame(mapped, mapped.replaceDefaultCode(CompareErrorCode.COMPARISON_MAPPING_FAILED));
    }
}
