/*
 * Pairs an object type name as the engine spells it with a display label.
 */
package org.flywaydb.compare.rg.models;

public record RGCompareObjectType(String fromRgCompare, String humanReadable) {
}
