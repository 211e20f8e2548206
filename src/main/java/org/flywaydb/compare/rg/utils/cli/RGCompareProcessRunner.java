/*
 * Runs the rgcompare command-line engine as a child process and returns what it writes to standard
 * output. runEngine builds the argument list from the binary path supplier, the verb, the output
 * format and the caller's arguments. It sends stderr and stdout to temporary files and passes an
 * environment holding the caller name, Java home, a drivers classpath and telemetry ids. When the
 * run returns, each stderr line is sorted as a debug, error or progress message. A nonzero exit
 * throws, and both temporary files are deleted on every path.
 */
package org.flywaydb.compare.rg.utils.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.CustomLog;

import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.compare.rg.models.RGCompareDebug;
import org.flywaydb.compare.rg.models.RGCompareError;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.FlywayTelemetryManager;
import org.flywaydb.core.FlywayTelemetryProperties;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.logging.ProgressBar;
import org.flywaydb.core.internal.util.ClassUtils;
import org.flywaydb.core.internal.util.ExternalProcessRunner;
import org.flywaydb.core.internal.util.JsonUtils;
import org.flywaydb.core.internal.util.OsUtils;

/**
 * Package-level constructor that takes the process runner and both suppliers directly; the
 * one-argument constructor below fills them with the static defaults.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@CustomLog
public class RGCompareProcessRunner {
    private final ExternalProcessRunner processRunner;
    private final Configuration config;
    /**
     * Both suppliers are called on each runEngine call, so a missing engine binary fails the run,
     * not construction.
     */
    private final Supplier<String> rgComparePathSupplier;
    private final Supplier<String> classPathSupplier;

    RGCompareProcessRunner(Configuration config) {
        this(
                new ExternalProcessRunner(),
                config,
                RGCompareProcessRunner::getRgComparePath,
                RGCompareProcessRunner::getClassPath);
    }

    String runEngine(String verb, Collection<String> args, String stdIn, Path workingDirectory, ProgressLogger progress) {
        return runEngine(verb, args, stdIn, workingDirectory, progress, "json");
    }

    String runEngine(String verb, Collection<String> args, String stdIn, Path workingDirectory, ProgressLogger progress, String outputFormat) {
        // The engine path comes first, then verb, output format and EULA flag; the caller's
        // arguments follow, and any --debug goes last.
        List<String> arguments = Stream
                .concat(
                        Stream.of(rgComparePathSupplier.get(), verb, "--output", outputFormat, "--IAgreeToTheEula"),
                        args.stream())
                .collect(Collectors.toList());

        // The engine only writes debug lines when they would actually be logged by handleStdError.
        if (LOG.isDebugEnabled()) {
            arguments.add("--debug");
        }

        LOG.debug("Executing rgcompare " + verb + "(" + arguments.size() + ")");

        ArrayList<RGCompareError> errorList = new ArrayList<>();

        progress.pushSteps(100);

        File errorFile = createTemporaryFile("stderr").toFile();
        File outFile = createTemporaryFile("stdout").toFile();

        // Fallback cleanup only; the finally block deletes both files as soon as the run ends.
        errorFile.deleteOnExit();
        outFile.deleteOnExit();

        try {
            ProcessBuilder processBuilder = new ProcessBuilder(arguments);
            processBuilder.redirectError(errorFile);
            processBuilder.redirectOutput(outFile);

            HashMap<String, String> env = new HashMap<>();
            // An inherited RGCOMPARE_CALLER value is passed through unchanged; without one the
            // engine sees FlywayEngine.
            env.put("RGCOMPARE_CALLER", Optional.ofNullable(System.getenv("RGCOMPARE_CALLER")).orElse("FlywayEngine"));
            env.put("JAVA_HOME", System.getProperty("java.home"));
            env.put("CLASSPATH", classPathSupplier.get());
            populateTelemetryEnvironmentVariables(env);

            int exitCode = processRunner.run(processBuilder, workingDirectory, env, stdIn);

            // Stderr is read only after run returns, so progress and errors are handled in one
            // batch rather than while the engine works.
            if (errorFile.exists()) {
                try {
                    Files.readAllLines(errorFile.toPath())
                            .forEach(line -> handleStdError(line, errorList, progress));
                } catch (IOException e) {
                    throw new FlywayException(e);
                }
            }

            // With three error lines and exit code 1, the third error is thrown; with exit code 1
            // and only progress lines, a generic COMPARISON_FAULT is thrown. Error lines with exit
            // code 0 are logged but don't fail the call.
            if (exitCode != 0) {
                if (errorList.isEmpty()) {
                    throw new FlywayException("RGCompare exited with code " + exitCode, CompareErrorCode.COMPARISON_FAULT);
                } else {
                    throw new RGCompareException(errorList.get(errorList.size() - 1));
                }
            }

            try {
                // No stdout file gives an empty result rather than an exception.
                if (!outFile.exists()) {
                    return "";
                }
                return Files.readString(outFile.toPath());
            } catch (Exception e) {
                throw new FlywayException(e);
            }
        } finally {
            errorFile.delete();
            outFile.delete();
        }
    }

    /**
     * Each telemetry id is set only when it is non-null, so absent ids leave their variables out
     * entirely.
     */
    private void populateTelemetryEnvironmentVariables(Map<? super String, ? super String> env) {
        FlywayTelemetryManager flywayTelemetryManager = config.getPluginRegister().getPluginInstanceOf(FlywayTelemetryManager.class);
        FlywayTelemetryProperties telemetryProperties = flywayTelemetryManager.getProperties();
        Optional.ofNullable(telemetryProperties.userId()).ifPresent(userId -> env.put("RG_TELEMETRY_ANONYMOUS_USER_ID", userId));
        Optional.ofNullable(telemetryProperties.sessionId()).ifPresent(sessionId -> env.put("RG_TELEMETRY_SESSION_ID", sessionId));
        Optional.ofNullable(telemetryProperties.operationId()).ifPresent(operationId -> env.put("RG_TELEMETRY_OPERATION_ID", operationId));
    }

    /**
     * Lines are classified by plain substring search, so a line holding several of these keys is
     * handled by the first match (debug, then error, then progress). Lines matching none are
     * dropped.
     */
    private static void handleStdError(String line, Collection<? super RGCompareError> errorList, ProgressLogger progress) {
        if (line.contains("\"debug\":")) {
            RGCompareDebug rgCompareDebug = JsonUtils.parseJson(line, RGCompareDebug.class);
            LOG.debug("RGCompare debug message: " + rgCompareDebug.debug());
            return;
        }
        if (line.contains("\"error\":")) {
            RGCompareError rgCompareError = JsonUtils.parseJson(line, RGCompareError.class);
            errorList.add(rgCompareError);
            LOG.error("RGCompare errored with: " + rgCompareError.toString());
            return;
        }
        if (line.contains("\"progress\":")) {
            ProgressBar progressBar = JsonUtils.parseJson(line, ProgressBar.class);
            ProgressBar.Progress compareProgress = progressBar.progress();
            progress.log(compareProgress.message(), compareProgress.percent());
        }
    }

    /**
     * FLYWAY_RGCOMPARE_HOME, when set, replaces the default rgcompare folder under the library
     * directory; the executable name then depends on the operating system, and a missing file
     * throws COMPARISON_BINARY_MISSING.
     */
    public static String getRgComparePath() {
        Path compareHome = Path.of(ClassUtils.getLibDir(RGCompareProcessRunner.class), "rgcompare");

        if (System.getenv("FLYWAY_RGCOMPARE_HOME") != null) {
            compareHome = Path.of(System.getenv("FLYWAY_RGCOMPARE_HOME"));
        }

        Path path = compareHome.resolve(OsUtils.isWindows() ? "RgCompare.Cli.exe" : "RgCompare.Cli");
        if (!Files.exists(path)) {
            throw new FlywayException("Could not find comparison engine: " + path,
                    CompareErrorCode.COMPARISON_BINARY_MISSING);
        }
        return path.toString();
    }

    private static Path createTemporaryFile(String type) {
        try {
            // The stream type goes into the prefix so stderr and stdout files are told apart.
            Path outFile = Files.createTempFile("flyway-rgcompare-" + type, ".output");
            outFile.toFile().deleteOnExit();
            return outFile;
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    /**
     * The trailing asterisk is a Java classpath wildcard, matching every jar in the drivers folder
     * of the install directory.
     */
    private static String getClassPath() {
        return new File(ClassUtils.getInstallDir(RGCompareProcessRunner.class), "drivers/*").toString();
    }
}
