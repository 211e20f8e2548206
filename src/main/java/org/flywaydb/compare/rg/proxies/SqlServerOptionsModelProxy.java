/*
 * Exposes SQL Server comparison options as Boolean getters that forward to the behavior and
 * ignores sections of the wrapped model's options. The constructor captures both sections once,
 * and every getter reads from those held references. There are no @JsonProperty annotations, so
 * each option's name follows the proxy getter, and many options carry names that differ from the
 * model getters behind them, such as ignoreOwners backed by the ignore-schemas flag.
 */
package org.flywaydb.compare.rg.proxies;

import org.flywaydb.compare.rg.models.sqlserver.SqlServerBehaviorModel;
import org.flywaydb.compare.rg.models.sqlserver.SqlServerIgnoresModel;
import org.flywaydb.compare.rg.models.sqlserver.SqlServerOptionsModel;

public final class SqlServerOptionsModelProxy implements OptionsModelProxy {

    /**
     * Behavior section held from construction; backs the getters from
     * getCreateOrAlterInsteadOfAlter through getWriteAssembliesAsDlls.
     */
    private final SqlServerBehaviorModel behavior;
    /**
     * Ignores section; backs the getters from getIgnoreSchemaObjectAuthorization through
     * getIgnoreWithNocheck.
     */
    private final SqlServerIgnoresModel ignores;

    /**
     * Reads both sections once, so if getOptions() returns null, construction throws
     * NullPointerException instead of a later getter call.
     */
    public SqlServerOptionsModelProxy(SqlServerOptionsModel model) {
        behavior = model.getOptions().getBehavior();
        ignores = model.getOptions().getIgnores();
    }

    /**
     * Exposed as createOrAlterInsteadOfAlter while the model names it add-create-or-alter for
     * rerunnable scripts; dropAndCreateInsteadOfAlter below reads a separate model value.
     */
    public Boolean getCreateOrAlterInsteadOfAlter() {
        return behavior.getAddCreateOrAlterForRerunnableScripts();
    }

    public Boolean getDropAndCreateInsteadOfAlter() {
        return behavior.getAddDropAndCreateForRerunnableScripts();
    }

    public Boolean getAddNoPopulation() {
        return behavior.getAddNoPopulationToFulltextIndexes();
    }

    /**
     * Exposed as objectExistenceChecks, without the add prefix of the model getter.
     */
    public Boolean getObjectExistenceChecks() {
        return behavior.getAddObjectExistenceChecks();
    }

    public Boolean getAddOnlineOn() {
        return behavior.getAddOnlineOnWhenCreatingIndexesOrAlteringColumns();
    }

    public Boolean getAddWithEncryption() {
        return behavior.getAddWithEncryption();
    }

    public Boolean getConsiderNextFilegroupInPartitionSchemes() {
        return behavior.getConsiderNextFilegroupInPartitionSchemes();
    }

    /**
     * The exposed name mentions post-2k, but the backing model value is simply
     * decrypt-encrypted-objects.
     */
    public Boolean getDecryptPost2kEncryptedObjects() {
        return behavior.getDecryptEncryptedObjects();
    }

    /**
     * noAutoColumnMapping reads the disable-auto-column-mapping value.
     */
    public Boolean getNoAutoColumnMapping() {
        return behavior.getDisableAutoColumnMapping();
    }

    /**
     * Exposed as useClrUdtToStringForClrMigration and backed by the dont-use-alter-assembly flag;
     * the value is returned as is, with no negation.
     */
    public Boolean getUseClrUdtToStringForClrMigration() {
        return behavior.getDontUseAlterAssemblyToChangeClrObjects();
    }

    public Boolean getForbidDuplicateTableStorageSettings() {
        return behavior.getForbidDuplicateTableStorageSettings();
    }

    public Boolean getForceColumnOrder() {
        return behavior.getForceColumnOrder();
    }

    public Boolean getIgnoreMigrationScripts() {
        return behavior.getIgnoreMigrationScripts();
    }

    public Boolean getIncludeDependencies() {
        return behavior.getIncludeDependencies();
    }

    /**
     * roleExistenceChecks and schemaExistenceChecks both drop the include prefix of their model
     * getters.
     */
    public Boolean getRoleExistenceChecks() {
        return behavior.getIncludeRoleExistenceChecks();
    }

    public Boolean getSchemaExistenceChecks() {
        return behavior.getIncludeSchemaExistenceChecks();
    }

    public Boolean getInlineFulltextFields() {
        return behavior.getInlineFulltextFields();
    }

    public Boolean getInlineTableObjects() {
        return behavior.getInlineTableObjects();
    }

    public Boolean getCaseSensitiveObjectDefinition() {
        return behavior.getUseCaseSensitiveObjectDefinition();
    }

    /**
     * useCompatibilityLevel is backed by the use-database-compatibility-level value.
     */
    public Boolean getUseCompatibilityLevel() {
        return behavior.getUseDatabaseCompatibilityLevel();
    }

    public Boolean getUseSetStatementsInScriptDatabaseInfo() {
        return behavior.getUseSetStatementsInScriptDatabaseInfo();
    }

    public Boolean getWriteAssembliesAsDlls() {
        return behavior.getWriteAssembliesAsDlls();
    }

    public Boolean getIgnoreSchemaObjectAuthorization() {
        return ignores.getIgnoreAuthorizationOnSchemaObjects();
    }

    public Boolean getIgnoreBindings() {
        return ignores.getIgnoreBindings();
    }

    public Boolean getIgnoreChangeTracking() {
        return ignores.getIgnoreChangeTracking();
    }

    public Boolean getIgnoreCollations() {
        return ignores.getIgnoreCollations();
    }

    public Boolean getIgnoreComments() {
        return ignores.getIgnoreComments();
    }

    public Boolean getIgnoreDataCompression() {
        return ignores.getIgnoreDataCompression();
    }

    public Boolean getIgnoreDataSyncSchema() {
        return ignores.getIgnoreDataSyncSchema();
    }

    /**
     * The backing model flag is scoped to synonyms, which the exposed name
     * ignoreDatabaseAndServerName does not show.
     */
    public Boolean getIgnoreDatabaseAndServerName() {
        return ignores.getIgnoreDatabaseAndServerNameInSynonyms();
    }

    /**
     * ignoreTriggers is backed by the DML-triggers flag; instead-of and replication triggers have
     * their own getters further down.
     */
    public Boolean getIgnoreTriggers() {
        return ignores.getIgnoreDmlTriggers();
    }

    public Boolean getIgnoreDynamicDataMasking() {
        return ignores.getIgnoreDynamicDataMasking();
    }

    public Boolean getIgnoreQueueEventNotifications() {
        return ignores.getIgnoreEventNotificationsOnQueues();
    }

    public Boolean getIgnoreExtendedProperties() {
        return ignores.getIgnoreExtendedProperties();
    }

    /**
     * A single option, ignoreFileGroups, is backed by one model flag that covers file groups,
     * partition schemes and partition functions together.
     */
    public Boolean getIgnoreFileGroups() {
        return ignores.getIgnoreFileGroupsPartitionSchemesAndPartitionFunctions();
    }

    public Boolean getIgnoreFillFactor() {
        return ignores.getIgnoreFillFactorAndIndexPadding();
    }

    public Boolean getIgnoreFullTextIndexing() {
        return ignores.getIgnoreFullTextIndexing();
    }

    public Boolean getIgnoreIdentitySeedAndIncrement() {
        return ignores.getIgnoreIdentitySeedAndIncrementValues();
    }

    public Boolean getIgnoreIndexes() {
        return ignores.getIgnoreIndexes();
    }

    public Boolean getIgnoreInsteadOfTriggers() {
        return ignores.getIgnoreInsteadOfTriggers();
    }

    public Boolean getIgnoreInternallyUsedMicrosoftExtendedProperties() {
        return ignores.getIgnoreInternallyUsedMicrosoftExtendedProperties();
    }

    public Boolean getIgnoreIndexLockProperties() {
        return ignores.getIgnoreLockPropertiesOfIndexes();
    }

    /**
     * Separate from getIgnoreWithNocheck at the end of the class, which reads a different model
     * value.
     */
    public Boolean getIgnoreNocheckAndWithNocheck() {
        return ignores.getIgnoreNocheckAndWithNocheck();
    }

    public Boolean getIgnoreNotForReplication() {
        return ignores.getIgnoreNotForReplication();
    }

    public Boolean getIgnoreNullability() {
        return ignores.getIgnoreNullabilityOfColumns();
    }

    public Boolean getIgnorePerformanceIndexes() {
        return ignores.getIgnorePerformanceIndexes();
    }

    public Boolean getIgnorePermissions() {
        return ignores.getIgnorePermissions();
    }

    public Boolean getIgnoreReplicationTriggers() {
        return ignores.getIgnoreReplicationTriggers();
    }

    /**
     * ignoreOwners is backed by the ignore-schemas flag.
     */
    public Boolean getIgnoreOwners() {
        return ignores.getIgnoreSchemas();
    }

    public Boolean getIgnoreSensitivityClassification() {
        return ignores.getIgnoreSensitivityClassifications();
    }

    public Boolean getIgnoreQuotedIdentifiersAndAnsiNullSettings() {
        return ignores.getIgnoreSetQuotedIdentifierAndSetAnsiNullsStatements();
    }

    public Boolean getIgnoreSquareBrackets() {
        return ignores.getIgnoreSquareBracketsInObjectNames();
    }

    public Boolean getIgnoreStatistics() {
        return ignores.getIgnoreStatistics();
    }

    public Boolean getIgnoreStatisticsIncremental() {
        return ignores.getIgnoreStatisticsIncremental();
    }

    /**
     * ignoreStatisticsNorecompute reads the flag for the no-recompute property on indexes.
     */
    public Boolean getIgnoreStatisticsNorecompute() {
        return ignores.getIgnoreStatisticsNoRecomputePropertyOnIndexes();
    }

    public Boolean getIgnoreSynonymDependencies() {
        return ignores.getIgnoreSynonymDependencies();
    }

    public Boolean getIgnoreSystemNamedConstraintNames() {
        return ignores.getIgnoreSystemNamedConstraintAndIndexNames();
    }

    /**
     * Jackson's default naming lowercases only the leading capital of the getter suffix, so this
     * is exposed as ignoreTSQLT with its trailing capitals kept.
     */
    public Boolean getIgnoreTSQLT() {
        return ignores.getIgnoreTsqltFrameworkAndTests();
    }

    public Boolean getIgnoreUserProperties() {
        return ignores.getIgnoreUserProperties();
    }

    /**
     * ignoreUsers is backed by a model flag that also covers permissions and role memberships.
     */
    public Boolean getIgnoreUsers() {
        return ignores.getIgnoreUsersPermissionsAndRoleMemberships();
    }

    /**
     * Spelled ignoreWhiteSpace with a capital S, unlike the ignoreWhitespace getter of the Oracle
     * proxy, so the two exposed names differ.
     */
    public Boolean getIgnoreWhiteSpace() {
        return ignores.getIgnoreWhiteSpace();
    }

    public Boolean getIgnoreWithElementOrder() {
        return ignores.getIgnoreWithElementOrder();
    }

    public Boolean getIgnoreWithEncryption() {
        return ignores.getIgnoreWithEncryption();
    }

    public Boolean getIgnoreWithNocheck() {
        return ignores.getIgnoreWithNoCheck();
    }
}
