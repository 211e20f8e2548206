/*
 * Runs the engine binary as a child process and turns its streams into a result or an exception.
 * runEngine builds the command line and redirects stderr and stdout to temporary files. It runs
 * the process through ExternalProcessRunner with a caller environment variable and optional stdin,
 * then reads stderr line by line. Debug lines are logged, error lines collected and progress lines
 * forwarded to the ProgressLogger. A nonzero exit throws, using the last collected error if there
 * is one; otherwise the stdout file's content is returned, and both files are deleted on every
 * path.
 */
package org.flywaydb.compare.rg.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.compare.rg.models.RGCompareDebug;
import org.flywaydb.compare.rg.models.RGCompareError;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.api.logging.ProgressBar;
import org.flywaydb.core.internal.util.ClassUtils;
import org.flywaydb.core.internal.util.ExternalProcessRunner;
import org.flywaydb.core.internal.util.JsonUtils;
import org.flywaydb.core.internal.util.OsUtils;

/**
 * Utility class for communicating with RGCompare.
 */
public class RGCompareProcessRunner {
    /**
     * {@code RGCompareProcessRunner} logger instance.
     */
    private static final Log LOG = LogFactory.getLog(RGCompareProcessRunner.class);
    /**
     * Starts the process, waits for it and feeds stdin; run returns the exit code.
     */
    private final ExternalProcessRunner processRunner = new ExternalProcessRunner();

    /**
     * Defaults the output format to "json".
     */
    String runEngine(String verb, Collection<String> args, String stdIn, Path workingDirectory, ProgressLogger progress) {
        return runEngine(verb, args, stdIn, workingDirectory, progress, "json");
    }

    String runEngine(String verb, Collection<String> args, String stdIn, Path workingDirectory, ProgressLogger progress, String outputFormat) {
        // Command line: binary path, verb, "--output", format, the EULA flag, then the caller's
        // arguments; for verb "compare" with two arguments that is seven entries.
        List<String> arguments = Stream.concat(Stream.of(
                getRgComparePath(),
                verb,
                "--output",
                outputFormat,
                "--IAgreeToTheEula"
        ), args.stream()).collect(Collectors.toList());

        if (LOG.isDebugEnabled()) {
            // Appended after the caller's arguments, so debug lines reach stderr only while debug
            // logging is enabled.
            arguments.add("--debug");
        }

        // Logs only the verb and the argument count, not the argument values.
        LOG.debug("Executing rgcompare " + verb + "(" + arguments.size() + ")");

        var errorList = new ArrayList<RGCompareError>();

        // Opens a span of 100 steps on the progress logger before any progress line from stderr is
        // passed to progress.log.
        progress.pushSteps(100);

        // Both streams go to files instead of pipes, and they are read only after the process has
        // finished.
        File errorFile = createTemporaryFile("stderr").toFile();
        File outFile = createTemporaryFile("stdout").toFile();

        // A backup to the deletes in the finally block in case the JVM stops first;
        // createTemporaryFile already registers the same request.
        errorFile.deleteOnExit();
        outFile.deleteOnExit();

        try {
            ProcessBuilder processBuilder = new ProcessBuilder(arguments);
            processBuilder.redirectError(errorFile);
            processBuilder.redirectOutput(outFile);

            // Every run sets RGCOMPARE_CALLER to "FlywayEngine"; stdIn is null for verbs that take
            // no input.
            var exitCode = processRunner.run(processBuilder, workingDirectory, Map.of("RGCOMPARE_CALLER", "FlywayEngine"), stdIn);

            if (errorFile.exists()) {
            try {
                // Because stderr is read after run returns, progress and debug lines are relayed
                // once the process has ended, not live.
                Files.readAllLines(errorFile.toPath()).forEach(line -> handleStdError(line, errorList, progress));
            } catch (IOException e) {
                throw new FlywayException(e);
            }
			}

            // With exit code 0, collected error lines are only logged and the output is still
            // returned.
            if (exitCode != 0) {
                if (errorList.isEmpty()) {
                    throw new FlywayException("RGCompare exited with code " + exitCode, CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
                } else {
                    // The last error wins; if stderr held two error lines, the second becomes the
                    // exception.
                    throw new RGCompareException(errorList.get(errorList.size() - 1));
                }
            }

            try {
                // A missing stdout file yields an empty string instead of an exception.
                return outFile.exists() ? Files.readString(outFile.toPath()) : "";
            } catch (Exception e) {
                throw new FlywayException(e);
            }
        } finally {
            // Runs on success and on every exception path, so temporary files do not pile up
            // between calls.
            errorFile.delete();
            outFile.delete();
        }
    }

    /**
     * Sorts each stderr line by substring, tested in the order debug, error, progress; a line
     * matching several keys goes to the first match, and lines matching none are ignored.
     */
    private static void handleStdError(String line, Collection<? super RGCompareError> errorList, ProgressLogger progress) {
        if (line.contains("\"debug\":")) {
            RGCompareDebug rgCompareDebug = JsonUtils.parseJson(line, RGCompareDebug.class);
            LOG.debug("RGCompare debug message: " + rgCompareDebug.debug());

        } else if (line.contains("\"error\":")) {
        	RGCompareError rgCompareError = JsonUtils.parseJson(line, RGCompareError.class);
            errorList.add(rgCompareError);
            LOG.error("RGCompare errored with: " + rgCompareError.toString());

        } else if (line.contains("\"progress\":")) {
            // The line is parsed as a whole ProgressBar, and only its progress message and percent
            // are passed on.
            ProgressBar.Progress compareProgress = JsonUtils.parseJson(line, ProgressBar.class).progress();
            progress.log(compareProgress.message(), compareProgress.percent());
        }
    }

    /**
     * Resolved anew on each run: the rgcompare folder under the library directory, unless
     * FLYWAY_RGCOMPARE_HOME is set, with a Windows-specific executable name.
     */
    public static String getRgComparePath() {
        Path compareHome = Path.of(ClassUtils.getLibDir(RGCompareProcessRunner.class), "rgcompare");
        if (System.getenv("FLYWAY_RGCOMPARE_HOME") != null) {
            compareHome = Path.of(System.getenv("FLYWAY_RGCOMPARE_HOME"));
        }
        Path path = compareHome.resolve(OsUtils.isWindows() ? "RgCompare.Cli.exe" : "RgCompare.Cli");
        if (Files.exists(path)) {
            return path.toString();
        } else {
            // Checked before any temporary file is created, so a missing binary fails without
            // leaving files behind.
            throw new FlywayException("Could not find comparison engine: " + path, CompareErrorCode.PLUGIN_COMPARE_BINARY_MISSING);
        }
    }

    /**
     * Create new temporary file.
     *
     * @return The new temporary file.
     */
    private static Path createTemporaryFile(String type) {
        try {
            // The prefix carries the stream name, giving names such as flyway-rgcompare-stderr
            // followed by a random part and ".output".
            var outFile = Files.createTempFile("flyway-rgcompare-" + type, ".output");
            outFile.toFile().deleteOnExit();
            return outFile;
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

}
