/*
 * Groups the three Oracle option models: behavior and ignores satisfy RGCompareOptions through
 * narrowed getter return types, and a storage model sits alongside them. Each starts as a default
 * instance, and setters replace it by reference.
 */
package org.flywaydb.compare.rg.models.oracle;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptions;

public class OracleOptions implements RGCompareOptions {
    private OracleBehaviorModel behavior = new OracleBehaviorModel();

    @Override
    public OracleBehaviorModel getBehavior() {
        return behavior;
    }

    public void setBehavior(OracleBehaviorModel behavior) {
        this.behavior = behavior;
    }

    private OracleIgnoresModel ignores = new OracleIgnoresModel();

    @Override
    public OracleIgnoresModel getIgnores() {
        return ignores;
    }

    public void setIgnores(OracleIgnoresModel ignores) {
        this.ignores = ignores;
    }

    private OracleStorageModel storage = new OracleStorageModel();

    public OracleStorageModel getStorage() {
        return storage;
    }

    public void setStorage(OracleStorageModel storage) {
        this.storage = storage;
    }
}
