/*
 * Contract each implementing engine's options meet: one behavior model and one ignores model.
 */
package org.flywaydb.compare.rg.models.rgcompare;

public interface RGCompareOptions {

  RGCompareBehaviorModel getBehavior();

  RGCompareIgnoresModel getIgnores();


}
