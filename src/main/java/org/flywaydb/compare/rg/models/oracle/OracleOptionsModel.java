/*
 * Wraps one OracleOptions under RGCompareOptionsModel and adds two string settings, filterFile and
 * ignoreRulesFile.
 */
package org.flywaydb.compare.rg.models.oracle;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptionsModel;

public class OracleOptionsModel implements RGCompareOptionsModel {
    /**
     * Both strings start null and stay null until set; unlike options, they get no default value.
     */
    private String filterFile;
    private String ignoreRulesFile;

    public String getFilterFile() {
        return this.filterFile;
    }

    public void setFilterFile(String filterFile) {
        this.filterFile = filterFile;
    }

    public String getIgnoreRulesFile() {
        return this.ignoreRulesFile;
    }

    public void setIgnoreRulesFile(String ignoreRulesFile) {
        this.ignoreRulesFile = ignoreRulesFile;
    }

    /**
     * Starts as a default instance, so getOptions returns non-null unless setOptions is given
     * null.
     */
    private OracleOptions options = new OracleOptions();

    @Override
    public OracleOptions getOptions() {
        return options;
    }

    public void setOptions(OracleOptions options) {
        this.options = options;
    }

}
