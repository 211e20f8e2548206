/*
 * Holds CLI option keys and default file names. The filter-file key is spelled with an underscore
 * for Oracle and with a hyphen for other engines, and there are default names for filter and
 * ignore-rules files.
 */
package org.flywaydb.compare.rg.utils;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RGCompareConstants {

    public static final String FILTER_FILE_ORACLE = "filter_file";
    public static final String FILTER_FILE_OTHER = "filter-file";
    public static final String FILTER_FILE_NAME_DEFAULT = "filter.rgf";
    public static final String FILTER_FILE_NAME_DEFAULT_ORACLE_SQLSERVER = "Filter.scpf";

    /**
     * RGCompareSourceConverter uses this both as the name it searches for and to detect when the
     * configured ignore-rules name is the default one.
     */
    public static final String IGNORE_RULES_FILE_NAME_DEFAULT = "IgnoreRules.scpf";
}
