package org.flywaydb.compare.rg.models;

/**
 * The engine's error line on stderr: {"error":{"code":...,"message":...,"details":...}}.
 */
public record RGCompareError(ErrorBody error) {
    /**
     * Field names are the engine's lowercase JSON keys, so no renaming annotation is needed.
     */
    public record ErrorBody(String code, String message, String details) {
    }
}
