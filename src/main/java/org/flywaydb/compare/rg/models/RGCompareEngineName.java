package org.flywaydb.compare.rg.models;

import com.fasterxml.jackson.annotation.JsonValue;

public record RGCompareEngineName(@JsonValue String subprotocol) {
    public static final RGCompareEngineName SQLSERVER = new RGCompareEngineName("sqlserver");
    public static final RGCompareEngineName MYSQL = new RGCompareEngineName("mysql");
    public static final RGCompareEngineName POSTGRESQL = new RGCompareEngineName("postgresql");
    public static final RGCompareEngineName ORACLE = new RGCompareEngineName("oracle");
    public static final RGCompareEngineName SQLITE = new RGCompareEngineName("sqlite");
    public static final RGCompareEngineName MARIADB = new RGCompareEngineName("mariadb");

    /**
     * The engine named by a URL's subprotocol; a blank name, as from a URL that names none, gives
     * null.
     */
    public static RGCompareEngineName fromRGCompareEngineName(String engineName) {
        return engineName == null || engineName.isBlank() ? null : new RGCompareEngineName(engineName);
    }
}
