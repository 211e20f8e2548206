package org.flywaydb.compare.rg.models.postgresql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareBehaviorModel;

/**
 * PostgreSQL behavior adds only detectRenames; it also inherits BaseVersion, which defaults to
 * "1.0.0".
 */
public class PostgreSqlBehaviorModel extends RGCompareBehaviorModel {

  /**
   * Passed to the engine as "detect-renames" when set; unset by default.
   */
  private String detectRenames;

  public PostgreSqlBehaviorModel() {
  }

  public String getDetectRenames() {
    return detectRenames;
  }

  public void setDetectRenames(String detectRenames) {
    this.detectRenames = detectRenames;
  }

}
