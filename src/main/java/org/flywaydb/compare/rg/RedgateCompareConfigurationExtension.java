/*
 * Holds the redgateCompare settings section: a filter file, option models for four database
 * engines, a schema-model format and a list of static data tables. Each setting is exposed through
 * a plain getter and setter. The option models and the table list start as fresh non-null
 * instances, so reads return usable objects until a setter replaces them. No environment variable
 * maps to any setting, since the lookup returns null for every name.
 */
package org.flywaydb.compare.rg;

import java.util.ArrayList;
import java.util.List;

import org.flywaydb.compare.rg.models.mysql.MySqlOptionsModel;
import org.flywaydb.compare.rg.models.oracle.OracleOptionsModel;
import org.flywaydb.compare.rg.models.postgresql.PostgreSqlOptionsModel;
import org.flywaydb.compare.rg.models.sqlserver.SqlServerOptionsModel;
import org.flywaydb.comparison.core.config.StaticDataTableModel;
import org.flywaydb.core.extensibility.ConfigurationExtension;

public class RedgateCompareConfigurationExtension implements
        ConfigurationExtension {

    /**
     * The objects (e.g. tables) to include or exclude when creating the snapshot.
     */
    private String filterFile;
    /**
     * Each engine's options object is created up front so callers can read defaults without a null
     * check.
     */
    private SqlServerOptionsModel sqlServer = new SqlServerOptionsModel();
    private MySqlOptionsModel mySql = new MySqlOptionsModel();
    private PostgreSqlOptionsModel postgresql = new PostgreSqlOptionsModel();
    private OracleOptionsModel oracle = new OracleOptionsModel();
    /**
     * The format schema-model folders are written in; unset means the engine's default.
     */
    private String schemaModelFormat;
    /**
     * Tables whose rows are compared too. Any entry here hands comparisons to the V2 performer.
     */
    private List<StaticDataTableModel> staticDataTables = new ArrayList<>();

    @Override
    public String getNamespace() {
        // Name under which this section's settings are grouped in the configuration.
        return "redgateCompare";
    }

    @Override
    public String getConfigurationParameterFromEnvironmentVariable(String environmentVariable) {
        // Returns null for every variable name, so none of these settings can come from the
        // environment.
        return null;
    }

    public String getFilterFile() {
        return filterFile;
    }

    public void setFilterFile(String filterFile) {
        this.filterFile = filterFile;
    }

    public SqlServerOptionsModel getSqlServer() {
        return sqlServer;
    }

    public void setSqlServer(SqlServerOptionsModel sqlServer) {
        this.sqlServer = sqlServer;
    }

    public MySqlOptionsModel getMySql() {
        return mySql;
    }

    public void setMySql(MySqlOptionsModel mySql) {
        this.mySql = mySql;
    }

    public PostgreSqlOptionsModel getPostgresql() {
        return postgresql;
    }

    public void setPostgresql(PostgreSqlOptionsModel postgresql) {
        this.postgresql = postgresql;
    }

    public OracleOptionsModel getOracle() {
        return oracle;
    }

    public void setOracle(OracleOptionsModel oracle) {
        this.oracle = oracle;
    }

    public String getSchemaModelFormat() {
        return schemaModelFormat;
    }

    public void setSchemaModelFormat(String schemaModelFormat) {
        this.schemaModelFormat = schemaModelFormat;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this extension's settings.
     */
    public List<StaticDataTableModel> getStaticDataTables() {
        return staticDataTables;
    }

    /**
     * Stores the given reference as is, replacing the default empty list.
     */
    public void setStaticDataTables(List<StaticDataTableModel> staticDataTables) {
        this.staticDataTables = staticDataTables;
    }
}
