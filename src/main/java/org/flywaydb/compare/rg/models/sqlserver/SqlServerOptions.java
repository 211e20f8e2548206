package org.flywaydb.compare.rg.models.sqlserver;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptions;

public class SqlServerOptions implements RGCompareOptions {
    /**
     * Behavior and ignores start as fresh SQL Server models, so their getters return non-null
     * unless a setter is given null.
     */
    private SqlServerBehaviorModel behavior = new SqlServerBehaviorModel();

    @Override
    public SqlServerBehaviorModel getBehavior() {
        return behavior;
    }

    /**
     * Stores the argument as given. Passing null makes getBehavior return null.
     */
    public void setBehavior(SqlServerBehaviorModel behavior) {
        this.behavior = behavior;
    }

    private SqlServerIgnoresModel ignores = new SqlServerIgnoresModel();

    @Override
    public SqlServerIgnoresModel getIgnores() {
        return ignores;
    }

    /**
     * Also stored unchecked, so a null here makes getIgnores return null.
     */
    public void setIgnores(SqlServerIgnoresModel ignores) {
        this.ignores = ignores;
    }
}
