/*
 * Holds one parsed progress line as a wrapper around a nested percent and message pair, with
 * Lombok generating accessors, equality and both constructors.
 */
package org.flywaydb.compare.rg.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The engine's progress line on stderr: {"progress":{"percent":N,"message":"..."}}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public final class RGCompareProgressBar {
    private Progress progress;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class Progress {
        /**
         * A primitive int, so a no-args instance reads 0 until a value is set.
         */
        private int percent;
        private String message;
    }
}
