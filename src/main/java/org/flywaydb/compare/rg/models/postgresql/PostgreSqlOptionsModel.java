/*
 * Wraps one PostgreSqlOptions, created with its own defaults, as the top level of the PostgreSQL
 * options tree; the setter swaps out the whole options object.
 */
package org.flywaydb.compare.rg.models.postgresql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptionsModel;

public class PostgreSqlOptionsModel implements RGCompareOptionsModel {

  private PostgreSqlOptions options = new PostgreSqlOptions();

  /**
   * This narrows the RGCompareOptions return type to PostgreSqlOptions.
   */
  @Override
  public PostgreSqlOptions getOptions() {
    return options;
  }

  public void setOptions(PostgreSqlOptions options) {
    this.options = options;
  }

}
