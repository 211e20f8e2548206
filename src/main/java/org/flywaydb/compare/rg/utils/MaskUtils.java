/*
 * Builds a copy of a command-line argument list that is safe to log, with JDBC URLs redacted and
 * password values hidden.
 */
package org.flywaydb.compare.rg.utils;

import java.util.ArrayList;
import java.util.List;

import org.flywaydb.core.internal.database.DatabaseTypeRegister;

public class MaskUtils {

  public static List<String> maskCommand(List<String> command) {
    List<String> maskedCommand = new ArrayList<>();
    boolean isLastValueSensitive = false;
    for (String value : command) {
      // A value containing "password" is kept itself, but the argument after it is replaced, so
      // ["--password", "secret"] logs as ["--password", "********"].
      if (isLastValueSensitive) {
        maskedCommand.add("********");
        isLastValueSensitive = false;
        continue;
      }
      if (value.toLowerCase().contains("jdbc:")) {
        value = DatabaseTypeRegister.redactJdbcUrl(value);
      } else if (value.toLowerCase().contains("password")) {
        isLastValueSensitive = true;
      }
      maskedCommand.add(value);
    }
    return maskedCommand;
  }
}
