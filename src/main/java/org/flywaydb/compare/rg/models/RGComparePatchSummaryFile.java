/*
 * One file in a patch summary, identified only by its path.
 */
package org.flywaydb.compare.rg.models;

public record RGComparePatchSummaryFile(String path) {}
