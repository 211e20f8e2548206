/*
 * Base behavior settings shared by engine-specific models, carrying only a base version that
 * starts at "1.0.0".
 */
package org.flywaydb.compare.rg.models.rgcompare;

public class RGCompareBehaviorModel {

  private String BaseVersion = "1.0.0";

  public RGCompareBehaviorModel() {

  }

  public String getBaseVersion() {
    return BaseVersion;
  }

  public void setBaseVersion(String baseVersion) {
    BaseVersion = baseVersion;
  }

}
