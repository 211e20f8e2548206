package org.flywaydb.compare.rg.models.sqlserver;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareOptionsModel;

public class SqlServerOptionsModel implements RGCompareOptionsModel {
    /**
     * The filter file starts as null and is stored unchecked. The options field below, by
     * contrast, starts with a default instance.
     */
    private String filterFile;

    public String getFilterFile() {
        return this.filterFile;
    }

    public void setFilterFile(String filterFile) {
        this.filterFile = filterFile;
    }

    /**
     * Starts as a default instance, so getOptions is non-null until setOptions is given null.
     */
    private SqlServerOptions options = new SqlServerOptions();

    @Override
    public SqlServerOptions getOptions() {
        return options;
    }

    /**
     * No copy is made, so later changes to the passed object show through getOptions.
     */
    public void setOptions(SqlServerOptions options) {
        this.options = options;
    }
}
