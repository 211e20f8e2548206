/*
 * Holds Oracle-specific behavior flags on top of RGCompareBehaviorModel, each with a getter and
 * setter that only read or write its field. Six getters carry an OptionsTranslation annotation
 * that pairs the value with an rgCompareOption name spelled differently from the field; the other
 * seven carry none. No method depends on another, so setters may be called in any order.
 */
package org.flywaydb.compare.rg.models.oracle;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareBehaviorModel;
import org.flywaydb.compare.rg.utils.RGCompareUtils;

public class OracleBehaviorModel extends RGCompareBehaviorModel {
    
    /**
     * Four flags default to true (includeSetDefineOff, includeCrossSchemaPermissions,
     * detectRenamedColumns, includeSetDefineOffToScripter), and the rest default to false. Every
     * field but excludeSchemaNames is a Boolean wrapper, so it can hold null after a setter call.
     */
    private Boolean forceColumnOrder = false;
    private Boolean useForwardSlash = false;
    private Boolean includeSetDefineOff = true;
    private Boolean includeSetBlankLinesOn = false;
    private Boolean includeSystemPermissions = false;
    private Boolean includeUserRoles = false;
    private Boolean includeProgramUnitRoles = false;
    private Boolean includeCrossSchemaPermissions = true;
    /**
     * Primitive boolean, unlike its neighbours: it can never be null and reads as false until set.
     */
    private boolean excludeSchemaNames = false;
    private Boolean detectRenamedColumns = true;
    private Boolean addPurgeClauseToAllTableDrops = false;
    private Boolean suppressDependentAlterCompile = false;
    private Boolean includeSetDefineOffToScripter = true;

    public Boolean getForceColumnOrder() {
        return forceColumnOrder;
    }

    public Boolean getIncludeSetDefineOff() {
        return includeSetDefineOff;
    }

    public Boolean getIncludeSetBlankLinesOn() {
        return includeSetBlankLinesOn;
    }

    public Boolean getIncludeSystemPermissions() {
        return includeSystemPermissions;
    }

    public Boolean getIncludeCrossSchemaPermissions() {
        return includeCrossSchemaPermissions;
    }

    public Boolean getDetectRenamedColumns() {
        return detectRenamedColumns;
    }

    public Boolean getIncludeSetDefineOffToScripter() {
        return includeSetDefineOffToScripter;
    }

    /**
     * Setters store the given reference as is, with no null check, so a later getter can return
     * null for these wrapper fields.
     */
    public void setForceColumnOrder(Boolean forceColumnOrder) {
        this.forceColumnOrder = forceColumnOrder;
    }

    public void setUseForwardSlash(Boolean useForwardSlash) {
        this.useForwardSlash = useForwardSlash;
    }

    public void setIncludeSetDefineOff(Boolean includeSetDefineOff) {
        this.includeSetDefineOff = includeSetDefineOff;
    }

    public void setIncludeSetBlankLinesOn(Boolean includeSetBlankLinesOn) {
        this.includeSetBlankLinesOn = includeSetBlankLinesOn;
    }

    public void setIncludeSystemPermissions(Boolean includeSystemPermissions) {
        this.includeSystemPermissions = includeSystemPermissions;
    }

    public void setIncludeUserRoles(Boolean includeUserRoles) {
        this.includeUserRoles = includeUserRoles;
    }

    public void setIncludeProgramUnitRoles(Boolean includeProgramUnitRoles) {
        this.includeProgramUnitRoles = includeProgramUnitRoles;
    }

    public void setIncludeCrossSchemaPermissions(Boolean includeCrossSchemaPermissions) {
        this.includeCrossSchemaPermissions = includeCrossSchemaPermissions;
    }

    /**
     * Takes a primitive, so passing a null Boolean here throws NullPointerException during
     * unboxing at the call site.
     */
    public void setExcludeSchemaNames(boolean excludeSchemaNames) {
        this.excludeSchemaNames = excludeSchemaNames;
    }

    public void setDetectRenamedColumns(Boolean detectRenamedColumns) {
        this.detectRenamedColumns = detectRenamedColumns;
    }

    public void setAddPurgeClauseToAllTableDrops(Boolean addPurgeClauseToAllTableDrops) {
        this.addPurgeClauseToAllTableDrops = addPurgeClauseToAllTableDrops;
    }

    public void setSuppressDependentAlterCompile(Boolean suppressDependentAlterCompile) {
        this.suppressDependentAlterCompile = suppressDependentAlterCompile;
    }

    public void setIncludeSetDefineOffToScripter(Boolean includeSetDefineOffToScripter) {
        this.includeSetDefineOffToScripter = includeSetDefineOffToScripter;
    }

    /**
     * The annotation supplies ForwardSlashOnly as the rgCompareOption name for this value; the
     * getter itself just returns the field.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "ForwardSlashOnly")
    public Boolean getUseForwardSlash() {
        return useForwardSlash;
    }

    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IncludeRolePermissions")
    public Boolean getIncludeUserRoles() {
        return includeUserRoles;
    }

    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IncludeProgUnitPermissions")
    public Boolean getIncludeProgramUnitRoles() {
        return includeProgramUnitRoles;
    }

    /**
     * Uses the is prefix because the field is primitive; its annotation name
     * ExcludeTargetSchemaName differs from the field's own name.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "ExcludeTargetSchemaName")
    public boolean isExcludeSchemaNames() {
        return excludeSchemaNames;
    }

    @RGCompareUtils.OptionsTranslation(rgCompareOption = "PurgeDropTable")
    public Boolean getAddPurgeClauseToAllTableDrops() {
        return addPurgeClauseToAllTableDrops;
    }

    /**
     * DoNotCompile is the option name attached to this flag; the value returned is the field
     * unchanged, which is false until a setter makes it true.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "DoNotCompile")
    public Boolean getSuppressDependentAlterCompile() {
        return suppressDependentAlterCompile;
    }

}
