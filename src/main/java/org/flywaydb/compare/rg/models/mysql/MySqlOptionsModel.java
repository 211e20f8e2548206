/*
 * Wraps one MySqlOptions under RGCompareOptionsModel; it starts as a default instance, and
 * setOptions replaces it by reference.
 */
package org.flywaydb.compare.rg.models.mysql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptionsModel;

public class MySqlOptionsModel implements RGCompareOptionsModel {

    private MySqlOptions options = new MySqlOptions();

    @Override
    public MySqlOptions getOptions() {
        return options;
    }

    public void setOptions(MySqlOptions options) {
        this.options = options;
    }
}
