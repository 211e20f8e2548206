/*
 * Adds a fallback for binary snapshots: when the parent's JSON read finds no engine, the file
 * header is parsed instead. The header starts with the four magic bytes and holds the engine
 * name's length in byte 5. The name follows in UTF-8 from offset 6.
 */
package org.flywaydb.compare.rg;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;

class RGCompareEngineNameVisitorV2 extends RGCompareEngineNameVisitor {
    private static final byte[] SNAPSHOT_HEADER_MAGIC = "RGCS".getBytes(StandardCharsets.UTF_8);
    private static final int HEADER_LENGTH = 6;
    /**
     * Byte 4 lies between the magic and the length byte and is not read.
     */
    private static final int LENGTH_OF_ENGINE_NAME_INDEX = 5;

    @Override
    public Optional<RGCompareEngineName> visit(SnapshotComparisonSource snapshotComparisonSource) {
        return super.visit(snapshotComparisonSource).or(() -> getEngineNameFromV2Snapshot(snapshotComparisonSource));
    }

    private static Optional<RGCompareEngineName> getEngineNameFromV2Snapshot(SnapshotComparisonSource snapshotComparisonSource) {
        try (FileInputStream inputStream = new FileInputStream(snapshotComparisonSource.path().toFile())) {
            byte[] buffer = new byte[1024];
            // A single read of up to 1024 bytes; only the bytes it returns count, so the header
            // and name must fit within them.
            int bytesRead = inputStream.read(buffer);
            if (bytesRead < HEADER_LENGTH || !hasMagicHeader(buffer)) {
                return Optional.empty();
            }

            int lengthOfEngineName = Byte.toUnsignedInt(buffer[LENGTH_OF_ENGINE_NAME_INDEX]);
            // Example: a length byte of 8 needs at least 14 bytes read. With 20 bytes the name is
            // bytes 6 to 13; with 10 bytes the result is empty.
            if (lengthOfEngineName > bytesRead - HEADER_LENGTH) {
                return Optional.empty();
            }
            byte[] engineNameBytes = Arrays.copyOfRange(buffer, HEADER_LENGTH, HEADER_LENGTH + lengthOfEngineName);
            return Optional.of(new RGCompareEngineName(new String(engineNameBytes, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static boolean hasMagicHeader(byte[] buffer) {
        return Arrays.equals(buffer, 0, SNAPSHOT_HEADER_MAGIC.length, SNAPSHOT_HEADER_MAGIC, 0, SNAPSHOT_HEADER_MAGIC.length);
    }
}
