/*
 * Holds the PostgreSQL behavior and ignore settings, each created eagerly so its getter returns a
 * default object until a setter replaces it; both getters narrow the interface's return types to
 * the PostgreSQL subclasses.
 */
package org.flywaydb.compare.rg.models.postgresql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptions;

public class PostgreSqlOptions implements RGCompareOptions {
  private PostgreSqlBehaviorModel behavior = new PostgreSqlBehaviorModel();

  public PostgreSqlOptions() {
    super();
  }

  @Override
  public PostgreSqlBehaviorModel getBehavior() {
    return behavior;
  }

  public void setBehavior(PostgreSqlBehaviorModel behavior) {
    this.behavior = behavior;
  }

  private PostgreSqlIgnoresModel ignores = new PostgreSqlIgnoresModel();

  @Override
  public PostgreSqlIgnoresModel getIgnores() {
    return ignores;
  }

  public void setIgnores(PostgreSqlIgnoresModel ignores) {
    this.ignores = ignores;
  }
}
