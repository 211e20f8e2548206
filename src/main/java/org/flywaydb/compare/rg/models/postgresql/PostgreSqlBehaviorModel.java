package org.flywaydb.compare.rg.models.postgresql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareBehaviorModel;

/**
 * PostgreSQL behavior adds no settings of its own; it inherits only BaseVersion, which defaults to
 * "1.0.0".
 */
public class PostgreSqlBehaviorModel extends RGCompareBehaviorModel {

  public PostgreSqlBehaviorModel() {
  }

}
