/*
 * Base ignore settings: like the behavior base, it holds only a base version defaulting to
 * "1.0.0".
 */
package org.flywaydb.compare.rg.models.rgcompare;

public class RGCompareIgnoresModel {

  private String BaseVersion = "1.0.0";

  public RGCompareIgnoresModel() {

  }

  public String getBaseVersion() {
    return BaseVersion;
  }

  public void setBaseVersion(String baseVersion) {
    BaseVersion = baseVersion;
  }

}
