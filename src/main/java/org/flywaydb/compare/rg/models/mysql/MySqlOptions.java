/*
 * Pairs a MySQL behavior model with a MySQL ignores model under RGCompareOptions, narrowing both
 * getter return types to the MySQL classes. Each field starts as a fresh default instance, so both
 * getters return non-null unless a setter is given null.
 */
package org.flywaydb.compare.rg.models.mysql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptions;

public class MySqlOptions implements RGCompareOptions {
    private MySqlBehaviorModel behavior = new MySqlBehaviorModel();

    @Override
    public MySqlBehaviorModel getBehavior() {
        return behavior;
    }

    public void setBehavior(MySqlBehaviorModel behavior) {
        this.behavior = behavior;
    }

    private MySqlIgnoresModel ignores = new MySqlIgnoresModel();

    @Override
    public MySqlIgnoresModel getIgnores() {
        return ignores;
    }

    public void setIgnores(MySqlIgnoresModel ignores) {
        this.ignores = ignores;
    }
}
