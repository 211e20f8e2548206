// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core.internal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.flywaydb.core.api.FlywayException;

public class ExternalProcessRunner {
    /**
     * Runs the process in the working directory (when given) with the extra environment, writes
     * stdIn (when given) to it and returns its exit code.
     */
    public int run(ProcessBuilder processBuilder, Path workingDirectory, Map<String, String> environment, String stdIn) {
        if (workingDirectory != null) {
            processBuilder.directory(workingDirectory.toFile());
        }
        processBuilder.environment().putAll(environment);
        try {
            Process process = processBuilder.start();
            try (OutputStream in = process.getOutputStream()) {
                if (stdIn != null) {
                    in.write(stdIn.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the process ended, or closed its input, without reading all of it
            }
            return process.waitFor();
        } catch (IOException e) {
            throw new FlywayException("Unable to run " + processBuilder.command().get(0), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new FlywayException(e);
        }
    }
}
