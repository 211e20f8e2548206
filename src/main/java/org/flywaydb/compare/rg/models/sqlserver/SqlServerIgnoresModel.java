/*
 * Carries the SQL Server ignore switches on top of whatever RGCompareIgnoresModel declares. Each
 * switch is its own boxed flag with Lombok accessors, and the class holds no logic that reads,
 * checks or combines them.
 */
package org.flywaydb.compare.rg.models.sqlserver;

import lombok.Getter;
import lombok.Setter;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareIgnoresModel;

/**
 * SQL Server ignore flags. Every flag defaults to false, so nothing is ignored until it is set.
 */
@Getter
@Setter
public class SqlServerIgnoresModel extends RGCompareIgnoresModel {
    /**
     * Lombok names these accessors getIgnoreAuthorizationOnSchemaObjects and
     * setIgnoreAuthorizationOnSchemaObjects, using the get prefix because the type is the boxed
     * Boolean. The same holds for every flag below, and a setter may store null in place of the
     * false default.
     */
    private Boolean ignoreAuthorizationOnSchemaObjects = false;
    private Boolean ignoreBindings = false;
    private Boolean ignoreChangeTracking = false;
    private Boolean ignoreCollations = false;
    private Boolean ignoreComments = false;
    private Boolean ignoreDataCompression = false;
    private Boolean ignoreDataSyncSchema = false;
    private Boolean ignoreDatabaseAndServerNameInSynonyms = false;
    private Boolean ignoreDmlTriggers = false;
    private Boolean ignoreDynamicDataMasking = false;
    private Boolean ignoreEventNotificationsOnQueues = false;
    private Boolean ignoreExtendedProperties = false;
    private Boolean ignoreFileGroupsPartitionSchemesAndPartitionFunctions = false;
    private Boolean ignoreFillFactorAndIndexPadding = false;
    private Boolean ignoreFullTextIndexing = false;
    private Boolean ignoreIdentitySeedAndIncrementValues = false;
    private Boolean ignoreIndexes = false;
    private Boolean ignoreInsteadOfTriggers = false;
    private Boolean ignoreInternallyUsedMicrosoftExtendedProperties = false;
    private Boolean ignoreLockPropertiesOfIndexes = false;
    /**
     * Kept apart from ignoreWithNoCheck further down. Each has its own accessor pair, so setting
     * one leaves the other at its own value.
     */
    private Boolean ignoreNocheckAndWithNocheck = false;
    private Boolean ignoreNotForReplication = false;
    private Boolean ignoreNullabilityOfColumns = false;
    private Boolean ignorePerformanceIndexes = false;
    private Boolean ignorePermissions = false;
    private Boolean ignoreReplicationTriggers = false;
    private Boolean ignoreSchemas = false;
    private Boolean ignoreSensitivityClassifications = false;
    private Boolean ignoreSetQuotedIdentifierAndSetAnsiNullsStatements = false;
    private Boolean ignoreSquareBracketsInObjectNames = false;
    /**
     * Independent of ignoreStatisticsIncremental and ignoreStatisticsNoRecomputePropertyOnIndexes.
     * No flag here implies another, so a caller wanting all three must set each one.
     */
    private Boolean ignoreStatistics = false;
    private Boolean ignoreStatisticsIncremental = false;
    private Boolean ignoreStatisticsNoRecomputePropertyOnIndexes = false;
    private Boolean ignoreSynonymDependencies = false;
    private Boolean ignoreSystemNamedConstraintAndIndexNames = false;
    private Boolean ignoreTsqltFrameworkAndTests = false;
    private Boolean ignoreUserProperties = false;
    private Boolean ignoreUsersPermissionsAndRoleMemberships = false;
    private Boolean ignoreWhiteSpace = false;
    private Boolean ignoreWithElementOrder = false;
    private Boolean ignoreWithEncryption = false;
    private Boolean ignoreWithNoCheck = false;
}
