/*
 * Models the SQL Server behavior switches, one boxed Boolean per switch, on top of the inherited
 * base version. Each field gets its default in its declaration, so a freshly built instance is
 * usable without any setter calls. Twelve of the getters carry an OptionsTranslation annotation
 * naming an external option string, often worded unlike the property; the other ten carry none.
 * Getters and setters do nothing beyond reading and writing their field, and no call order is
 * required.
 */
package org.flywaydb.compare.rg.models.sqlserver;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareBehaviorModel;
import org.flywaydb.compare.rg.utils.RGCompareUtils;

public class SqlServerBehaviorModel extends RGCompareBehaviorModel {

  /**
   * Defaults are false unless noted; because the fields are Boolean objects rather than
   * primitives, a caller may store null, and the matching getter then returns null instead of the
   * default.
   */
  private Boolean addCreateOrAlterForRerunnableScripts = false;
  private Boolean addDropAndCreateForRerunnableScripts = false;
  private Boolean addNoPopulationToFulltextIndexes = false;
  private Boolean addObjectExistenceChecks = false;
  private Boolean addOnlineOnWhenCreatingIndexesOrAlteringColumns = false;
  private Boolean addWithEncryption = false;
  /**
   * Starts true, one of the five switches enabled by default, alongside decryptEncryptedObjects,
   * includeDependencies and the two existence-check flags below.
   */
  private Boolean considerNextFilegroupInPartitionSchemes = true;
  private Boolean decryptEncryptedObjects = true;
  private Boolean disableAutoColumnMapping = false;
  private Boolean dontUseAlterAssemblyToChangeClrObjects = false;
  private Boolean forbidDuplicateTableStorageSettings = false;
  private Boolean forceColumnOrder = false;
  private Boolean ignoreMigrationScripts = false;
  private Boolean includeDependencies = true;
  private Boolean includeRoleExistenceChecks = true;
  private Boolean includeSchemaExistenceChecks = true;
  private Boolean inlineFulltextFields = false;
  private Boolean inlineTableObjects = false;
  private Boolean useCaseSensitiveObjectDefinition = false;
  private Boolean useDatabaseCompatibilityLevel = false;
  private Boolean useSetStatementsInScriptDatabaseInfo = false;
  private Boolean writeAssembliesAsDlls = false;

  /**
   * Does no work of its own; every default comes from the field initialisers above, which run
   * before this body.
   */
  public SqlServerBehaviorModel() {
  }

  /**
   * This getter and the nine after it have no OptionsTranslation annotation, so no option string
   * is attached to them here, unlike the annotated getters further down.
   */
  public Boolean getAddWithEncryption() {
    return addWithEncryption;
  }

  public Boolean getConsiderNextFilegroupInPartitionSchemes() {
    return considerNextFilegroupInPartitionSchemes;
  }

  public Boolean getForbidDuplicateTableStorageSettings() {
    return forbidDuplicateTableStorageSettings;
  }

  public Boolean getForceColumnOrder() {
    return forceColumnOrder;
  }

  public Boolean getIgnoreMigrationScripts() {
    return ignoreMigrationScripts;
  }

  public Boolean getIncludeDependencies() {
    return includeDependencies;
  }

  public Boolean getInlineFulltextFields() {
    return inlineFulltextFields;
  }

  public Boolean getInlineTableObjects() {
    return inlineTableObjects;
  }

  public Boolean getUseSetStatementsInScriptDatabaseInfo() {
    return useSetStatementsInScriptDatabaseInfo;
  }

  public Boolean getWriteAssembliesAsDlls() {
    return writeAssembliesAsDlls;
  }

  /**
   * Each setter overwrites its field without checks, so passing null replaces even a true default
   * such as includeDependencies rather than restoring it.
   */
  public void setAddCreateOrAlterForRerunnableScripts(Boolean addCreateOrAlterForRerunnableScripts) {
    this.addCreateOrAlterForRerunnableScripts = addCreateOrAlterForRerunnableScripts;
  }

  public void setAddDropAndCreateForRerunnableScripts(Boolean addDropAndCreateForRerunnableScripts) {
    this.addDropAndCreateForRerunnableScripts = addDropAndCreateForRerunnableScripts;
  }

  public void setAddNoPopulationToFulltextIndexes(Boolean addNoPopulationToFulltextIndexes) {
    this.addNoPopulationToFulltextIndexes = addNoPopulationToFulltextIndexes;
  }

  public void setAddObjectExistenceChecks(Boolean addObjectExistenceChecks) {
    this.addObjectExistenceChecks = addObjectExistenceChecks;
  }

  public void setAddOnlineOnWhenCreatingIndexesOrAlteringColumns(Boolean addOnlineOnWhenCreatingIndexesOrAlteringColumns) {
    this.addOnlineOnWhenCreatingIndexesOrAlteringColumns = addOnlineOnWhenCreatingIndexesOrAlteringColumns;
  }

  public void setAddWithEncryption(Boolean addWithEncryption) {
    this.addWithEncryption = addWithEncryption;
  }

  public void setConsiderNextFilegroupInPartitionSchemes(Boolean considerNextFilegroupInPartitionSchemes) {
    this.considerNextFilegroupInPartitionSchemes = considerNextFilegroupInPartitionSchemes;
  }

  public void setDecryptEncryptedObjects(Boolean decryptEncryptedObjects) {
    this.decryptEncryptedObjects = decryptEncryptedObjects;
  }

  public void setDisableAutoColumnMapping(Boolean disableAutoColumnMapping) {
    this.disableAutoColumnMapping = disableAutoColumnMapping;
  }

  public void setDontUseAlterAssemblyToChangeClrObjects(Boolean dontUseAlterAssemblyToChangeClrObjects) {
    this.dontUseAlterAssemblyToChangeClrObjects = dontUseAlterAssemblyToChangeClrObjects;
  }

  public void setForbidDuplicateTableStorageSettings(Boolean forbidDuplicateTableStorageSettings) {
    this.forbidDuplicateTableStorageSettings = forbidDuplicateTableStorageSettings;
  }

  public void setForceColumnOrder(Boolean forceColumnOrder) {
    this.forceColumnOrder = forceColumnOrder;
  }

  public void setIgnoreMigrationScripts(Boolean ignoreMigrationScripts) {
    this.ignoreMigrationScripts = ignoreMigrationScripts;
  }

  public void setIncludeDependencies(Boolean includeDependencies) {
    this.includeDependencies = includeDependencies;
  }

  public void setIncludeRoleExistenceChecks(Boolean includeRoleExistenceChecks) {
    this.includeRoleExistenceChecks = includeRoleExistenceChecks;
  }

  public void setIncludeSchemaExistenceChecks(Boolean includeSchemaExistenceChecks) {
    this.includeSchemaExistenceChecks = includeSchemaExistenceChecks;
  }

  public void setInlineFulltextFields(Boolean inlineFulltextFields) {
    this.inlineFulltextFields = inlineFulltextFields;
  }

  public void setInlineTableObjects(Boolean inlineTableObjects) {
    this.inlineTableObjects = inlineTableObjects;
  }

  public void setUseCaseSensitiveObjectDefinition(Boolean useCaseSensitiveObjectDefinition) {
    this.useCaseSensitiveObjectDefinition = useCaseSensitiveObjectDefinition;
  }

  public void setUseDatabaseCompatibilityLevel(Boolean useDatabaseCompatibilityLevel) {
    this.useDatabaseCompatibilityLevel = useDatabaseCompatibilityLevel;
  }

  public void setUseSetStatementsInScriptDatabaseInfo(Boolean useSetStatementsInScriptDatabaseInfo) {
    this.useSetStatementsInScriptDatabaseInfo = useSetStatementsInScriptDatabaseInfo;
  }

  public void setWriteAssembliesAsDlls(Boolean writeAssembliesAsDlls) {
    this.writeAssembliesAsDlls = writeAssembliesAsDlls;
  }

  /**
   * The annotation value, not the getter name, supplies the option string; here
   * addCreateOrAlterForRerunnableScripts pairs with "CreateOrAlterInsteadOfAlter", so renaming the
   * method or field leaves that string unchanged.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "CreateOrAlterInsteadOfAlter")
  public Boolean getAddCreateOrAlterForRerunnableScripts() {
    return addCreateOrAlterForRerunnableScripts;
  }

  /**
   * Paired with the create-or-alter switch above; both default to false and are stored
   * independently, with no check in this class stopping both from being true.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "DropAndCreateInsteadOfAlter")
  public Boolean getAddDropAndCreateForRerunnableScripts() {
    return addDropAndCreateForRerunnableScripts;
  }

  @RGCompareUtils.OptionsTranslation(rgCompareOption = "AddNoPopulation")
  public Boolean getAddNoPopulationToFulltextIndexes() {
    return addNoPopulationToFulltextIndexes;
  }

  /**
   * Like several annotated getters, the option string is shorter than the property name, here
   * dropping the leading Add.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "ObjectExistenceChecks")
  public Boolean getAddObjectExistenceChecks() {
    return addObjectExistenceChecks;
  }

  @RGCompareUtils.OptionsTranslation(rgCompareOption = "AddOnlineOn")
  public Boolean getAddOnlineOnWhenCreatingIndexesOrAlteringColumns() {
    return addOnlineOnWhenCreatingIndexesOrAlteringColumns;
  }

  /**
   * Defaults to true, so unless a caller sets false this getter reports decryption enabled under
   * "DecryptPost2kEncryptedObjects".
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "DecryptPost2kEncryptedObjects")
  public Boolean getDecryptEncryptedObjects() {
    return decryptEncryptedObjects;
  }

  /**
   * A property phrased as disabling maps to an option also phrased negatively, so true here means
   * auto column mapping is off, and the getter returns the field with no inversion.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "NoAutoColumnMapping")
  public Boolean getDisableAutoColumnMapping() {
    return disableAutoColumnMapping;
  }

  /**
   * The option string does not echo the property name, so the only link between the two is this
   * annotation.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "UseClrUdtToStringForClrMigration")
  public Boolean getDontUseAlterAssemblyToChangeClrObjects() {
    return dontUseAlterAssemblyToChangeClrObjects;
  }

  /**
   * Both existence-check switches for roles and schemas default to true, unlike the object
   * existence check above, which defaults to false.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "RoleExistenceChecks")
  public Boolean getIncludeRoleExistenceChecks() {
    return includeRoleExistenceChecks;
  }

  @RGCompareUtils.OptionsTranslation(rgCompareOption = "SchemaExistenceChecks")
  public Boolean getIncludeSchemaExistenceChecks() {
    return includeSchemaExistenceChecks;
  }

  @RGCompareUtils.OptionsTranslation(rgCompareOption = "CaseSensitiveObjectDefinition")
  public Boolean getUseCaseSensitiveObjectDefinition() {
    return useCaseSensitiveObjectDefinition;
  }

  /**
   * Last annotated getter; its field defaults to false, so the mapped option reads false until the
   * setter runs.
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "UseCompatibilityLevel")
  public Boolean getUseDatabaseCompatibilityLevel() {
    return useDatabaseCompatibilityLevel;
  }
}
