/*
 * Holds Oracle-specific ignore flags on top of RGCompareIgnoresModel, one Boolean per setting with
 * a getter and setter that only read or write the field. Nine getters carry an OptionsTranslation
 * annotation naming the rgCompareOption the value is paired with; the other nine carry none. No
 * method depends on another, so settings can be applied in any order.
 */
package org.flywaydb.compare.rg.models.oracle;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareIgnoresModel;
import org.flywaydb.compare.rg.utils.RGCompareUtils;

public class OracleIgnoresModel extends RGCompareIgnoresModel  {
    
    /**
     * Seven flags start true (slow dependencies, dependent objects in other schemas, whitespace,
     * double quotes in PL/SQL blocks, sequence current value, permissions, materialized view
     * start-with value); the other eleven start false.
     */
    private Boolean ignoreSlowDependencies = true;
    private Boolean ignoreDependentObjectsInOtherSchemas = true;
    private Boolean ignoreWhitespace = true;
    private Boolean ignoreCaseDifferencesInPlSqlBlocks = false;
    private Boolean ignoreDoubleQuotesInPlSqlBlocks = true;
    private Boolean ignoreExternalTableLocationInformation = false;
    private Boolean ignoreCommentsInPlSqlBlocks = false;
    private Boolean ignoreCommentsOnTablesViewsAndColumns = false;
    private Boolean ignoreConstraintNames = false;
    private Boolean ignoreIndexNames = false;
    private Boolean ignoreParallel = false;
    private Boolean ignoreSequenceCurrentValue = true;
    private Boolean ignorePermissions = true;
    private Boolean ignoreSupplementalLogGroups = false;
    private Boolean ignoreMaterializedViewStartWithValue = true;
    private Boolean ignoreLengthSemantics = false;
    private Boolean ignoreSystemPartitions = false;
    private Boolean ignoreLobStorage = false;

    /**
     * Carries no OptionsTranslation annotation, unlike the nine getters at the end of the class.
     */
    public Boolean getIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    public Boolean getIgnoreConstraintNames() {
        return ignoreConstraintNames;
    }

    public Boolean getIgnoreParallel() {
        return ignoreParallel;
    }

    public Boolean getIgnoreSequenceCurrentValue() {
        return ignoreSequenceCurrentValue;
    }

    public Boolean getIgnorePermissions() {
        return ignorePermissions;
    }

    public Boolean getIgnoreSupplementalLogGroups() {
        return ignoreSupplementalLogGroups;
    }

    public Boolean getIgnoreLengthSemantics() {
        return ignoreLengthSemantics;
    }

    public Boolean getIgnoreSystemPartitions() {
        return ignoreSystemPartitions;
    }

    /**
     * Last of the nine unannotated getters; ignoreLobStorage defaults to false.
     */
    public Boolean getIgnoreLobStorage() {
        return ignoreLobStorage;
    }

    /**
     * Setters accept null because every field is a Boolean wrapper; a null stored here comes back
     * unchanged from the getter.
     */
    public void setIgnoreSlowDependencies(Boolean ignoreSlowDependencies) {
        this.ignoreSlowDependencies = ignoreSlowDependencies;
    }

    public void setIgnoreDependentObjectsInOtherSchemas(Boolean ignoreDependentObjectsInOtherSchemas) {
        this.ignoreDependentObjectsInOtherSchemas = ignoreDependentObjectsInOtherSchemas;
    }

    public void setIgnoreWhitespace(Boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    public void setIgnoreCaseDifferencesInPlSqlBlocks(Boolean ignoreCaseDifferencesInPlSqlBlocks) {
        this.ignoreCaseDifferencesInPlSqlBlocks = ignoreCaseDifferencesInPlSqlBlocks;
    }

    public void setIgnoreDoubleQuotesInPlSqlBlocks(Boolean ignoreDoubleQuotesInPlSqlBlocks) {
        this.ignoreDoubleQuotesInPlSqlBlocks = ignoreDoubleQuotesInPlSqlBlocks;
    }

    public void setIgnoreExternalTableLocationInformation(Boolean ignoreExternalTableLocationInformation) {
        this.ignoreExternalTableLocationInformation = ignoreExternalTableLocationInformation;
    }

    public void setIgnoreCommentsInPlSqlBlocks(Boolean ignoreCommentsInPlSqlBlocks) {
        this.ignoreCommentsInPlSqlBlocks = ignoreCommentsInPlSqlBlocks;
    }

    public void setIgnoreCommentsOnTablesViewsAndColumns(Boolean ignoreCommentsOnTablesViewsAndColumns) {
        this.ignoreCommentsOnTablesViewsAndColumns = ignoreCommentsOnTablesViewsAndColumns;
    }

    /**
     * Constraint-name ignoring has its own setter and an unannotated getter, separate from
     * ignoreIndexNames, whose getter is paired with IgnoreObjectNames.
     */
    public void setIgnoreConstraintNames(Boolean ignoreConstraintNames) {
        this.ignoreConstraintNames = ignoreConstraintNames;
    }

    public void setIgnoreIndexNames(Boolean ignoreIndexNames) {
        this.ignoreIndexNames = ignoreIndexNames;
    }

    public void setIgnoreParallel(Boolean ignoreParallel) {
        this.ignoreParallel = ignoreParallel;
    }

    public void setIgnoreSequenceCurrentValue(Boolean ignoreSequenceCurrentValue) {
        this.ignoreSequenceCurrentValue = ignoreSequenceCurrentValue;
    }

    public void setIgnorePermissions(Boolean ignorePermissions) {
        this.ignorePermissions = ignorePermissions;
    }

    public void setIgnoreSupplementalLogGroups(Boolean ignoreSupplementalLogGroups) {
        this.ignoreSupplementalLogGroups = ignoreSupplementalLogGroups;
    }

    public void setIgnoreMaterializedViewStartWithValue(Boolean ignoreMaterializedViewStartWithValue) {
        this.ignoreMaterializedViewStartWithValue = ignoreMaterializedViewStartWithValue;
    }

    public void setIgnoreLengthSemantics(Boolean ignoreLengthSemantics) {
        this.ignoreLengthSemantics = ignoreLengthSemantics;
    }

    public void setIgnoreSystemPartitions(Boolean ignoreSystemPartitions) {
        this.ignoreSystemPartitions = ignoreSystemPartitions;
    }

    public void setIgnoreLobStorage(Boolean ignoreLobStorage) {
        this.ignoreLobStorage = ignoreLobStorage;
    }

    /**
     * The annotation name FastDependencies is not derived from the field name; the value it is
     * paired with is this field, true by default.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "FastDependencies")
    public Boolean getIgnoreSlowDependencies() {
        return ignoreSlowDependencies;
    }

    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreCrossSchemaDependencies")
    public Boolean getIgnoreDependentObjectsInOtherSchemas() {
        return ignoreDependentObjectsInOtherSchemas;
    }

    /**
     * IgnoreCase is the option name attached to this PL/SQL-block flag, which defaults to false.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreCase")
    public Boolean getIgnoreCaseDifferencesInPlSqlBlocks() {
        return ignoreCaseDifferencesInPlSqlBlocks;
    }

    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreDoubleQuotes")
    public Boolean getIgnoreDoubleQuotesInPlSqlBlocks() {
        return ignoreDoubleQuotesInPlSqlBlocks;
    }

    /**
     * IgnoreExternalTableLocation drops the word Information from the field name; the pairing
     * comes only from the annotation string, so renaming the field or getter leaves it intact.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreExternalTableLocation")
    public Boolean getIgnoreExternalTableLocationInformation() {
        return ignoreExternalTableLocationInformation;
    }

    /**
     * The two comment flags map to different names: PL/SQL block comments to IgnoreSQLComments
     * here, object comments to IgnoreObjectComments below.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreSQLComments")
    public Boolean getIgnoreCommentsInPlSqlBlocks() {
        return ignoreCommentsInPlSqlBlocks;
    }

    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreObjectComments")
    public Boolean getIgnoreCommentsOnTablesViewsAndColumns() {
        return ignoreCommentsOnTablesViewsAndColumns;
    }

    /**
     * The index-name flag is paired with IgnoreObjectNames; the annotation string, not the getter
     * name, decides that pairing.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreObjectNames")
    public Boolean getIgnoreIndexNames() {
        return ignoreIndexNames;
    }

    /**
     * Last annotated getter; it returns true unless a setter has changed the field.
     */
    @RGCompareUtils.OptionsTranslation(rgCompareOption = "IgnoreMviewStartWithValue")
    public Boolean getIgnoreMaterializedViewStartWithValue() {
        return ignoreMaterializedViewStartWithValue;
    }

}
