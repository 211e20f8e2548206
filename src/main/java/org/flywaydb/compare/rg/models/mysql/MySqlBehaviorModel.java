/*
 * Adds nothing; MySQL behavior settings are those inherited from RGCompareBehaviorModel.
 */
package org.flywaydb.compare.rg.models.mysql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareBehaviorModel;

public class MySqlBehaviorModel extends RGCompareBehaviorModel {
}
