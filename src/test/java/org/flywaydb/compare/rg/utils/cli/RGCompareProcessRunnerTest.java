/*
 * Writes a small shell script as the engine and runs it through the process runner. It checks that
 * arguments and stdin reach the script and that stdout comes back. It also checks that JSON
 * progress lines on stderr reach the progress logger, that the last JSON error on stderr is thrown
 * as an RGCompareException, and that a plain non-zero exit becomes a FlywayException. The script
 * needs a POSIX shell and POSIX file permissions.
 */
package org.flywaydb.compare.rg.utils.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.ProgressLoggerEmpty;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.util.ExternalProcessRunner;

class RGCompareProcessRunnerTest {
    @TempDir
    Path dir;
    /**
     * Progress calls recorded as step then message by the logger passed in run.
     */
    final List<String> logged = new ArrayList<>();

    private String run(String engineScript) throws Exception {
        Path engine = dir.resolve("engine");
        Files.writeString(engine, "#!/bin/sh\n" + engineScript + "\n");
        // The script is made executable for its owner only; setting these permissions needs a
        // POSIX file system.
        Files.setPosixFilePermissions(engine, PosixFilePermissions.fromString("rwx------"));
        // The engine path supplier returns the script's path; the second supplier returns an empty
        // string.
        RGCompareProcessRunner runner = new RGCompareProcessRunner(new ExternalProcessRunner(), new Configuration(), engine::toString, () -> "");
        return runner.runEngine("verb", List.of("a", "b"), "stdin text", dir, new ProgressLoggerEmpty() {
            @Override
            public void log(String message, int step) {
                logged.add(step + " " + message);
            }
        });
    }

    @Test
    void returnsStdoutAndLogsProgress() throws Exception {
        // The expected output shows the runner passes the verb, then --output json and
        // --IAgreeToTheEula, then the given arguments. The script echoes them and appends the
        // stdin text.
        assertEquals("verb --output json --IAgreeToTheEula a b stdin text\n", run("echo \"$@\" $(cat)\n"
                + "echo '{\"progress\": {\"percent\": 50, \"message\": \"half\"}}' >&2\necho 'noise' >&2"));
        assertEquals(List.of("50 half"), logged);
    }

    @Test
    void theLastEngineErrorIsThrown() {
        // Two errors are written, and the second one, with code NotAJdbcUrl, is the one thrown,
        // mapped to the connection-failed code.
        RGCompareException e = assertThrows(RGCompareException.class, () -> run(
                "echo '{\"error\": {\"code\": \"Foo\", \"message\": \"first\", \"details\": \"\"}}' >&2\n"
                        + "echo '{\"error\": {\"code\": \"NotAJdbcUrl\", \"message\": \"last\", \"details\": \"d\"}}' >&2\nexit 1"));
        assertEquals(CompareErrorCode.COMPARISON_DATABASE_CONNECTION_FAILED, e.getErrorCode());
        assertEquals("last", e.getError().error().message());
    }

    @Test
    void aBareNonZeroExitIsAFault() {
        // Exit code 3 with no JSON error gives a fixed message naming the code, along with the
        // fault error code.
        FlywayException e = assertThrows(FlywayException.class, () -> run("exit 3"));
        assertEquals("RGCompare exited with code 3", e.getMessage());
        assertEquals(CompareErrorCode.COMPARISON_FAULT, e.getErrorCode());
    }
}
