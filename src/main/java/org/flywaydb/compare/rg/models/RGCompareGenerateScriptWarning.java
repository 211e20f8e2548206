/*
 * One script warning: an identifier, its text and the line it refers to.
 */
package org.flywaydb.compare.rg.models;

public record RGCompareGenerateScriptWarning(
    String id,
    String text,
    int lineNumber) {}
