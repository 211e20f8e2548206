/*
 * Exposes Oracle comparison options as Boolean getters, each forwarding to one of three sections
 * of the wrapped model's options: behavior, ignores or storage. The constructor captures these
 * sections once, and every getter reads from those held references. There are no @JsonProperty
 * annotations, so each option's name follows the proxy getter, not the model getter it forwards
 * to. Renaming a getter here renames the option.
 */
package org.flywaydb.compare.rg.proxies;

import org.flywaydb.compare.rg.models.oracle.OracleBehaviorModel;
import org.flywaydb.compare.rg.models.oracle.OracleIgnoresModel;
import org.flywaydb.compare.rg.models.oracle.OracleOptionsModel;
import org.flywaydb.compare.rg.models.oracle.OracleStorageModel;

public final class OracleOptionsModelProxy implements OptionsModelProxy {
    /**
     * Behavior section held from construction; backs the getters from getForceColumnOrder through
     * getIncludeSetDefineOffToScripter.
     */
    private final OracleBehaviorModel behavior;
    /**
     * Ignores section; backs the getters from getFastDependencies through getIgnoreLobStorage.
     */
    private final OracleIgnoresModel ignores;
    /**
     * Storage section; backs getIncludeAllStorage and the getIncludeStorage getters.
     */
    private final OracleStorageModel storage;

    /**
     * Resolves all three sections eagerly, so if getOptions() returns null, construction throws
     * NullPointerException instead of a later getter call; the getters never navigate model again.
     */
    public OracleOptionsModelProxy(OracleOptionsModel model) {
        behavior = model.getOptions().getBehavior();
        ignores = model.getOptions().getIgnores();
        storage = model.getOptions().getStorage();
    }

    /**
     * Under Jackson's default getter naming this is exposed as forceColumnOrder; the same rule
     * names every other option in this class.
     */
    public Boolean getForceColumnOrder() {
        return behavior.getForceColumnOrder();
    }

    /**
     * The exposed name, forwardSlashOnly, differs from the backing model value, which is the
     * use-forward-slash behavior setting.
     */
    public Boolean getForwardSlashOnly() {
        return behavior.getUseForwardSlash();
    }

    public Boolean getIncludeSetDefineOff() {
        return behavior.getIncludeSetDefineOff();
    }

    public Boolean getIncludeSetBlankLinesOn() {
        return behavior.getIncludeSetBlankLinesOn();
    }

    public Boolean getIncludeSystemPermissions() {
        return behavior.getIncludeSystemPermissions();
    }

    /**
     * includeRolePermissions is backed by the model's include-user-roles value.
     */
    public Boolean getIncludeRolePermissions() {
        return behavior.getIncludeUserRoles();
    }

    public Boolean getIncludeProgUnitPermissions() {
        return behavior.getIncludeProgramUnitRoles();
    }

    public Boolean getIncludeCrossSchemaPermissions() {
        return behavior.getIncludeCrossSchemaPermissions();
    }

    /**
     * Forwards to an is-prefixed model getter; the option is still exposed as
     * excludeTargetSchemaName through this get-prefixed getter.
     */
    public Boolean getExcludeTargetSchemaName() {
        return behavior.isExcludeSchemaNames();
    }

    public Boolean getDetectRenamedColumns() {
        return behavior.getDetectRenamedColumns();
    }

    public Boolean getPurgeDropTable() {
        return behavior.getAddPurgeClauseToAllTableDrops();
    }

    public Boolean getDoNotCompile() {
        return behavior.getSuppressDependentAlterCompile();
    }

    public Boolean getIncludeSetDefineOffToScripter() {
        return behavior.getIncludeSetDefineOffToScripter();
    }

    /**
     * The option named fastDependencies is backed by the ignore-slow-dependencies flag, and its
     * value is returned as is.
     */
    public Boolean getFastDependencies() {
        return ignores.getIgnoreSlowDependencies();
    }

    public Boolean getIgnoreCrossSchemaDependencies() {
        return ignores.getIgnoreDependentObjectsInOtherSchemas();
    }

    public Boolean getIgnoreWhitespace() {
        return ignores.getIgnoreWhitespace();
    }

    /**
     * ignoreCase reads the model flag for case differences in PL/SQL blocks.
     */
    public Boolean getIgnoreCase() {
        return ignores.getIgnoreCaseDifferencesInPlSqlBlocks();
    }

    public Boolean getIgnoreDoubleQuotes() {
        return ignores.getIgnoreDoubleQuotesInPlSqlBlocks();
    }

    public Boolean getIgnoreExternalTableLocation() {
        return ignores.getIgnoreExternalTableLocationInformation();
    }

    public Boolean getIgnoreSQLComments() {
        return ignores.getIgnoreCommentsInPlSqlBlocks();
    }

    public Boolean getIgnoreObjectComments() {
        return ignores.getIgnoreCommentsOnTablesViewsAndColumns();
    }

    public Boolean getIgnoreConstraintNames() {
        return ignores.getIgnoreConstraintNames();
    }

    /**
     * Exposed as ignoreObjectNames but backed by the model's index-name ignore flag.
     */
    public Boolean getIgnoreObjectNames() {
        return ignores.getIgnoreIndexNames();
    }

    public Boolean getIgnoreParallel() {
        return ignores.getIgnoreParallel();
    }

    public Boolean getIgnoreSequenceCurrentValue() {
        return ignores.getIgnoreSequenceCurrentValue();
    }

    public Boolean getIgnorePermissions() {
        return ignores.getIgnorePermissions();
    }

    public Boolean getIgnoreSupplementalLogGroups() {
        return ignores.getIgnoreSupplementalLogGroups();
    }

    public Boolean getIgnoreMviewStartWithValue() {
        return ignores.getIgnoreMaterializedViewStartWithValue();
    }

    public Boolean getIgnoreLengthSemantics() {
        return ignores.getIgnoreLengthSemantics();
    }

    public Boolean getIgnoreSystemPartitions() {
        return ignores.getIgnoreSystemPartitions();
    }

    public Boolean getIgnoreLobStorage() {
        return ignores.getIgnoreLobStorage();
    }

    /**
     * First of the storage getters; each returns the storage section's value of the same name.
     */
    public Boolean getIncludeAllStorage() {
        return storage.getIncludeAllStorage();
    }

    public Boolean getIncludeStorageCompression() {
        return storage.getIncludeStorageCompression();
    }

    public Boolean getIncludeStorageDeferredSegments() {
        return storage.getIncludeStorageDeferredSegments();
    }

    public Boolean getIncludeStorageExtents() {
        return storage.getIncludeStorageExtents();
    }

    public Boolean getIncludeStorageIlmPolicies() {
        return storage.getIncludeStorageIlmPolicies();
    }

    public Boolean getIncludeStorageIniTrans() {
        return storage.getIncludeStorageIniTrans();
    }

    public Boolean getIncludeStorageLobsAndVarrays() {
        return storage.getIncludeStorageLobsAndVarrays();
    }

    public Boolean getIncludeStorageLogging() {
        return storage.getIncludeStorageLogging();
    }

    public Boolean getIncludeStoragePartitioning() {
        return storage.getIncludeStoragePartitioning();
    }

    public Boolean getIncludeStoragePctFree() {
        return storage.getIncludeStoragePctFree();
    }

    public Boolean getIncludeStorageTablespace() {
        return storage.getIncludeStorageTablespace();
    }
}
