/*
 * Top-level wrapper whose single getter exposes an engine's options object.
 */
package org.flywaydb.compare.rg.models.rgcompare;

public interface RGCompareOptionsModel {

  RGCompareOptions getOptions();
}
