/*
 * Ignore settings for the native engines: adds one string option for newline handling in text
 * objects, which stays null until the setter is called.
 */
package org.flywaydb.compare.rg.models.rgcompare;

import org.flywaydb.compare.rg.utils.RGCompareUtils;

public class RGCompareNativeIgnoresModel extends RGCompareIgnoresModel {


  public RGCompareNativeIgnoresModel() {

  }

  public void setIgnoreNewlinesInTextObjects(String ignoreNewlinesInTextObjects) {
    this.ignoreNewlinesInTextObjects = ignoreNewlinesInTextObjects;
  }

  private String ignoreNewlinesInTextObjects = null;

  /**
   * The annotation ties this getter to the kebab-case option string
   * "ignore-newlines-in-text-objects".
   */
  @RGCompareUtils.OptionsTranslation(rgCompareOption = "ignore-newlines-in-text-objects")
  public String getIgnoreNewlinesInTextObjects() {
    return ignoreNewlinesInTextObjects;
  }

}
