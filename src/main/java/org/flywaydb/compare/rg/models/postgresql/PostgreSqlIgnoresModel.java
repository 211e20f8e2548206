/*
 * PostgreSQL ignore settings: inherits the native newline ignore option and the base version,
 * adding nothing.
 */
package org.flywaydb.compare.rg.models.postgresql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareNativeIgnoresModel;

public class PostgreSqlIgnoresModel extends RGCompareNativeIgnoresModel {
  public PostgreSqlIgnoresModel() {
    super();
  }

}
