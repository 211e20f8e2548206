/*
 * Carries one debug string and nothing else.
 */
package org.flywaydb.compare.rg.models;

public record RGCompareDebug(String debug) {
}
