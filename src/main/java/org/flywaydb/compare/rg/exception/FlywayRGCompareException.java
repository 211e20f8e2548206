/*
 * A FlywayException raised when the compare engine fails, always reporting the plugin compare
 * error code.
 */
package org.flywaydb.compare.rg.exception;

import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.api.ErrorCode;
import org.flywaydb.core.api.FlywayException;

public class FlywayRGCompareException extends FlywayException {

  /**
   * Used bare when the engine failed without a parsed error, or as the holder of several
   * suppressed errors.
   */
  public FlywayRGCompareException() {
    super();
  }

  public FlywayRGCompareException(Throwable cause) {
    super(cause);
  }

  public ErrorCode getErrorCode() {
    return CompareErrorCode.PLUGIN_COMPARE_EXCEPTION;
  }
}
