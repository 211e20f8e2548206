/*
 * Adds nothing; MySQL ignore settings are those inherited from RGCompareNativeIgnoresModel.
 */
package org.flywaydb.compare.rg.models.mysql;

import org.flywaydb.compare.rg.models.rgcompare.RGCompareNativeIgnoresModel;

public class MySqlIgnoresModel extends RGCompareNativeIgnoresModel {
}
