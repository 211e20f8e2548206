/*
 * Runs an external compare engine as a child process to build database snapshots, compare two
 * snapshots, and query its version and supported engines. Arguments are assembled from the
 * resolved environment, the Flyway configuration and the compare plugin configuration, then passed
 * to runEngineToTemporaryFile, which sends stdout to a file and stderr to a shared log in the temp
 * directory. Each stderr line is parsed as JSON into debug, error or progress records, which are
 * logged, and a non-zero exit becomes a FlywayRGCompareException built from the error records.
 * runEngine reads the output file back when a caller wants the JSON as a string. The
 * supported-engine list is cached in a static field after the first successful query.
 */
package org.flywaydb.compare.rg.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Collections.singletonList;
import static org.flywaydb.compare.rg.utils.RGCompareOptionUtils.getOptions;
import static org.flywaydb.compare.rg.utils.RGCompareOptionUtils.getOptionsModel;
import static org.flywaydb.compare.rg.utils.RGCompareProcessRunner.getRgComparePath;
import static org.flywaydb.core.internal.configuration.ConfigUtils.getFilenameWithWorkingDirectory;
import static org.flywaydb.core.internal.util.StringUtils.hasText;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.flywaydb.check.CheckConfigurationExtension;
import org.flywaydb.check.result.CompareResult;
import org.flywaydb.compare.rg.exception.FlywayRGCompareException;
import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.compare.rg.models.RGCompareDebug;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareError;
import org.flywaydb.compare.rg.models.RGCompareProgressBar;
import org.flywaydb.compare.rg.RedgateCompareConfigurationExtension;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;
import org.flywaydb.core.internal.util.ClassUtils;
import org.flywaydb.core.internal.util.FileUtils;
import org.flywaydb.core.internal.util.JsonUtils;

public class RGCompareUtils {

  private static final Log LOG = LogFactory.getLog(RGCompareUtils.class);
  private static final Pattern ENGINE_PATTERN = Pattern.compile("jdbc(:(p6spy|jtds))?:(?<engine>\\w+):");
  /**
   * Oracle takes the underscore form of the filter option key and every other engine the hyphen
   * form, as chosen in getCompareOptions.
   */
  public static final String FILTER_FILE_ORACLE = "filter_file";
  public static final String FILTER_FILE_OTHER = "filter-file";
  /**
   * When a configured file name equals one of these defaults exactly, it is used only if it exists
   * next to the working directory; otherwise it is ignored with a warning.
   */
  public static final String FILTER_FILE_NAME_DEFAULT = "filter.rgf";
  public static final String FILTER_FILE_NAME_DEFAULT_ORACLE_SQLSERVER = "Filter.scpf";
  public static final String IGNORE_RULES_FILE_NAME_DEFAULT = "IgnoreRules.scpf";
  /**
   * Fixed paths shared by every engine run, so each run overwrites the output and error of the
   * previous one.
   */
  public static final String FILE_RGCOMPARE_OUT_LOG = System.getProperty("java.io.tmpdir") + "/rgcompare-out.log";
  public static final String FILE_RGCOMPARE_ERROR_LOG = System.getProperty("java.io.tmpdir") + "/rgcompare-error.log";
  /**
   * Empty means the list has not been fetched yet; once filled it is returned as is.
   */
  private static List<String> supportedEngines = new ArrayList<>();

  /**
   * Builds the "model-live" arguments in this order: URL, then username and password only when
   * they have text, then Oracle snapshot options, then engine options. With a jsonPath the JSON is
   * written there and null is returned; otherwise the JSON is returned as a string. Every
   * exception, FlywayException included, is wrapped in a new FlywayException.
   */
  public static String generateSnapshot(
    ResolvedEnvironment environment,
    String[] schemas,
    String ignoreRulesFile,
    String jsonPath,
    Configuration configuration) {
    try {

      List<String> args = new ArrayList<>(singletonList(environment.getUrl()));
      if (hasText(environment.getUser())) {
        args.add("--username");
        args.add(environment.getUser());
      }
      if (hasText(environment.getPassword())) {
        args.add("--password");
        args.add(environment.getPassword());
      }
      // For example "jdbc:oracle:thin:@h:1521/x" gives "oracle", which is then mapped to the
      // engine enum that drives the options model.
      final RGCompareEngineName engineName = RGCompareEngineName.fromRGCompareEngineName(getEngineFromUrl(environment.getUrl()));
      args.addAll(getSnapshotOptions(environment.getUrl(), schemas, ignoreRulesFile));
      args.addAll(getOptions(getOptionsModel(engineName, configuration)));
      if (jsonPath != null) {
        runEngineToTemporaryFile("model-live", jsonPath, args.toArray(new String[0]));
        return null;
      }
      return runEngine("model-live", args.toArray(new String[0]));
    } catch (Exception e) {
      throw new FlywayException(e);
    }
  }

  public static String getRGCompareVersion() {
    try {
      // A missing executable fails at process start and a non-zero exit raises a FlywayException,
      // both of which report "not installed"; a NullPointerException while reading the result
      // reports "not compatible".
      String versionJson = runEngine("version");
      return JsonUtils.getFromJson(versionJson, "versionNumber");

    } catch (FlywayException fe) {
      return "not installed";
    } catch (NullPointerException npe) {
      return "not compatible";
    }
  }

  /**
   * Adds options only when the URL contains ":oracle:" and at least one schema is given; schemas
   * {"HR", "SALES"} yield "--option", "schemas=HR,SALES". The ignore rules file is only passed in
   * that same case, as a canonical path, or as an absolute path if canonicalisation fails.
   */
  protected static List<String> getSnapshotOptions(String url, String[] schemas, String ignoreRules) {
    List<String> options = new ArrayList<>();

    if (url.contains(":oracle:") && schemas.length > 0) {
      options.add("--option");
      options.add("schemas=" + String.join(",", schemas));

      if (hasText(ignoreRules)) {
        options.add("--option");
        File ignoreFileObject = new File(ignoreRules);
        String fullPath;
        try {
          fullPath = ignoreFileObject.getCanonicalPath();
        } catch (IOException e) {
          fullPath = ignoreFileObject.getAbsolutePath();
        }
        options.add("ignore_rules_file=" + fullPath);
      }
    }

    return options;
  }

  /**
   * Output always goes to the shared temp out log and is read back; if the file does not exist the
   * result is an empty string.
   */
  private static String runEngine(String operation, String... args) {
    File outFile = runEngineToTemporaryFile(operation, FILE_RGCOMPARE_OUT_LOG, args);

    String result = "";
    try {
      if (outFile.exists()) {
        result = Files.readString(outFile.toPath());
      }
    } catch (Exception e) {
      throw new FlywayException(e);
    }
    return result;
  }

  /**
   * The command is the executable path, the operation, the EULA flag and "--output json", then the
   * caller's arguments, and "--debug" last when debug logging is on. The logged form is masked by
   * MaskUtils, and the process sees RGCOMPARE_CALLER in its environment.
   */
  private static File runEngineToTemporaryFile(String operation, String outputPath, String... args) {
    try {
      List<String> command = new ArrayList<>(Arrays.asList(
        getRgComparePath(),
        operation,
        "--IAgreeToTheEula",
        "--output", "json"
      ));
      command.addAll(Arrays.asList(args));
      if (LOG.isDebugEnabled()) {
        command.add("--debug");
      }
      ProcessBuilder builder = new ProcessBuilder(command);
      builder.environment().put("RGCOMPARE_CALLER", "FlywayEngine");
      LOG.debug("Executing " + String.join(" ", MaskUtils.maskCommand(command)));
      File errorFile = new File(FILE_RGCOMPARE_ERROR_LOG);
      File outFile = new File(outputPath);
      FileUtils.createDirIfNotExists(outFile);
      errorFile.deleteOnExit();
      outFile.deleteOnExit();

      builder.redirectError(errorFile);
      builder.redirectOutput(outFile);

      Process process = builder.start();
      // Blocks until the engine exits; stderr is read only afterwards, since it is redirected to a
      // file.
      boolean errored = process.waitFor() != 0;

      String stdErr = "";
      if (errorFile.exists()) {
        stdErr = new String(Files.readAllBytes(errorFile.toPath()), UTF_8);
      }

      List<RGCompareError> error = new ArrayList<>();
      List<RGCompareDebug> debug = new ArrayList<>();
      List<RGCompareProgressBar> progressBar = new ArrayList<>();

      // Progress and debug records are logged before any error is thrown, so they still appear
      // when the run failed.
      parseRGCompareStdErr(stdErr, debug, error, progressBar);

      if (!progressBar.isEmpty()) {
        printProgressBar(progressBar, errored);
      }

      printDebug(debug);

      if (errored) {
        throw getRGCompareException(error);
      }
      return outFile;
    } catch (FlywayException e) {
      throw e;
    } catch (Exception e) {
      throw new FlywayException(e);
    }
  }

  /**
   * Each line is classified by the first key it contains, checked in the order debug, error,
   * progress, so a line holding both "debug" and "error" keys counts as debug. Lines with none of
   * these keys, and lines that fail to parse, are dropped.
   */
  private static void parseRGCompareStdErr(String stdErr, List<RGCompareDebug> debug, List<RGCompareError> error, List<RGCompareProgressBar> progressBar) {
    if (hasText(stdErr)) {
      String[] jsonBlocks = stdErr.split("\n");

      for (String jsonBlock : jsonBlocks) {
        try {
          if (jsonBlock.contains("\"debug\":")) {
            debug.add(JsonUtils.parseJson(jsonBlock, RGCompareDebug.class));
          } else if (jsonBlock.contains("\"error\":")) {
            error.add(JsonUtils.parseJson(jsonBlock, RGCompareError.class));
          } else if (jsonBlock.contains("\"progress\":")) {
            progressBar.add(JsonUtils.parseJson(jsonBlock, RGCompareProgressBar.class));
          }
        } catch (Exception e) {
          // lines that can't be parsed are skipped
        }
      }
    }
  }

  /**
   * On success, if no record reached 100, a "Done" record at 100 is appended to the list; records
   * are then logged by ascending percent, so 50 then 20 logs as 20, 50, 100 Done. A failed run
   * gets no "Done" record.
   */
  private static void printProgressBar(List<RGCompareProgressBar> progressBars, boolean errored) {
    if (!errored && progressBars.stream().noneMatch(p -> p.getProgress().getPercent() == 100)) {
      progressBars.add(new RGCompareProgressBar(new RGCompareProgressBar.Progress(100, "Done")));
    }

    progressBars.stream()
      .sorted(Comparator.comparingInt(o -> o.getProgress().getPercent()))
      .forEach(p -> LOG.info(p + "\r"));
  }

  private static void printDebug(List<RGCompareDebug> debugs) {
    debugs.forEach(d -> LOG.debug(d.toString()));
  }

  /**
   * Several errors become suppressed exceptions on a parent with no cause; a single error becomes
   * the cause; no errors give a bare exception.
   */
  private static FlywayRGCompareException getRGCompareException(List<RGCompareError> errors) {
    if (errors.size() > 1) {
      final FlywayRGCompareException exception = new FlywayRGCompareException();
      errors.forEach(e -> exception.addSuppressed(new RGCompareException(e)));
      return exception;
    }
    if (errors.size() == 1) {
      return new FlywayRGCompareException(new RGCompareException(errors.get(0)));
    }
    return new FlywayRGCompareException();
  }

  /**
   * Fetched once through "list-engines", with "jtds" added to what the engine reports. A failed
   * query leaves the cache empty, so the next call tries again.
   */
  public static List<String> getSupportedEngines() {
    if (supportedEngines.isEmpty()) {
      try {
        supportedEngines = JsonUtils.toList(runEngine("list-engines"));
        supportedEngines.add("jtds");
      } catch (Exception e) {
        throw new FlywayException(e);
      }
    }
    return supportedEngines;
  }

  /**
   * Uses find, so the pattern may match anywhere in the string; with no match it returns an empty
   * string.
   */
  public static String getEngineFromUrl(String url) {
    final Matcher matcher = ENGINE_PATTERN.matcher(url);
    if (matcher.find()) {
      return matcher.group("engine");
    }
    return "";
  }

  public static String getEngineFromSnapshot(String snapshotFilename) {
    // Reads the "database-engine" field from the snapshot file's JSON.
    return JsonUtils.getFromJson(FileUtils.readAsString(Paths.get(snapshotFilename)), "database-engine");
  }

  /**
   * Compares two snapshot files with the check configuration's filter file. The result carries the
   * engine's differences as it returned them.
   */
  public static CompareResult getCompareResult(String sourceFilename, String targetFilename,
                                               CheckConfigurationExtension configuration, Configuration flywayConfiguration) {
    return new CompareResult(getCompareResult(sourceFilename, targetFilename, configuration.getFilterFile(), flywayConfiguration));
  }

  /**
   * Arguments are the source and target files, then the Oracle schema and filter options, then
   * engine options. The engine is taken from the source snapshot only and also selects the filter
   * file defaults.
   */
  public static String getCompareResult(String sourceFilename, String targetFilename,
                                        String configuredFilterFile, Configuration flywayConfiguration) {
    List<String> args = new ArrayList<>(Arrays.asList(sourceFilename, targetFilename));
    String engine = getEngineFromSnapshot(sourceFilename);
    String filterFile = getFilterFile(flywayConfiguration, configuredFilterFile, engine);
    args.addAll(getCompareOptions(engine, flywayConfiguration.getSchemas(), filterFile));
    args.addAll(getOptions(getOptionsModel(RGCompareEngineName.fromRGCompareEngineName(engine), flywayConfiguration)));
    try {
      return runEngine("compare", args.toArray(new String[0]));
    } catch (FlywayException e) {
      throw e;
    } catch (Exception e) {
      throw new FlywayException(e);
    }
  }

  /**
   * An explicit configuredFilterFile wins; otherwise the plugin's per-engine setting is used. A
   * name equal to the engine's default name is returned only if it exists under the working
   * directory, and null otherwise; any other name is resolved but not checked. With no name at all
   * the default locations are searched, so "sqlserver" with nothing configured looks for
   * "Filter.scpf".
   */
  static String getFilterFile(Configuration flywayConfiguration, String configuredFilterFile, String engine) {
    final String filterFileDefaultName = switch (engine) {
      case "oracle", "sqlserver" -> FILTER_FILE_NAME_DEFAULT_ORACLE_SQLSERVER;
      default -> FILTER_FILE_NAME_DEFAULT;
    };

    String filterFile;
    RedgateCompareConfigurationExtension redgateCompareConfig = flywayConfiguration.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);
    if (hasText(configuredFilterFile)) {
      filterFile = configuredFilterFile;
    } else {
      filterFile = switch (engine) {
        case "oracle" -> redgateCompareConfig.getOracle().getFilterFile();
        case "sqlserver" -> redgateCompareConfig.getSqlServer().getFilterFile();
        default -> redgateCompareConfig.getFilterFile();
      };
    }

    if (hasText(filterFile)) {
      String filterFileWithWorkingDirectory = getFilenameWithWorkingDirectory(filterFile, flywayConfiguration);
      if (filterFile.equals(filterFileDefaultName)) {
        if (new File(filterFileWithWorkingDirectory).exists()) {
          return filterFileWithWorkingDirectory;
        } else {
          LOG.warn("The default filter file doesn't exist. This configuration will be ignored");
          return null;
        }
      }
      return filterFileWithWorkingDirectory;
    } else {
      return findDefaultFile(flywayConfiguration, filterFileDefaultName);
    }
  }

  static List<String> getCompareOptions(String engine, String[] schemas, String filterFile) {
    List<String> options = new ArrayList<>();

    // Oracle is detected here by the snapshot engine name, while getSnapshotOptions uses
    // ":oracle:" in the URL; the same schema list is sent for both source and target, and schemas
    // are ignored for every other engine.
    if (engine.contains("oracle") && schemas.length > 0) {
      options.add("--option");
      options.add("source_schemas=" + String.join(",", schemas));
      options.add("--option");
      options.add("target_schemas=" + String.join(",", schemas));
    }
    if (hasText(filterFile)) {
      File filterFileObject = new File(filterFile);
      String pathedFilterFile;
      try {
        pathedFilterFile = filterFileObject.getCanonicalPath();
      } catch (IOException e) {
        pathedFilterFile = filterFileObject.getAbsolutePath();
      }
      options.add("--option");
      // For Oracle with schema "HR" this gives "source_schemas=HR", "target_schemas=HR",
      // "filter_file=<canonical path>"; other engines get only "filter-file=<canonical path>".
      options.add((engine.contains("oracle") ? FILTER_FILE_ORACLE : FILTER_FILE_OTHER) + "=" + pathedFilterFile);
    }

    return options;
  }

  /**
   * Only the Oracle section of the plugin configuration holds an ignore rules file. The same
   * default-name rule as for filter files applies, and with no extension, no Oracle section or a
   * blank name the default locations are searched.
   */
  public static String getIgnoreRulesFile(Configuration conf) {
    RedgateCompareConfigurationExtension extension = conf.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);
    if (extension != null && extension.getOracle() != null) {
      String filename = extension.getOracle().getIgnoreRulesFile();
      if (hasText(filename)) {
        String ignoreRulesFileWithWorkingDirectory = getFilenameWithWorkingDirectory(filename, conf);
        if (filename.equals(IGNORE_RULES_FILE_NAME_DEFAULT)) {
          if (new File(ignoreRulesFileWithWorkingDirectory).exists()) {
            return ignoreRulesFileWithWorkingDirectory;
          } else {
            LOG.warn("The default ignore rules file doesn't exist. This configuration will be ignored");
            return null;
          }
        }
        return ignoreRulesFileWithWorkingDirectory;
      }
    }
    return findDefaultFile(conf, IGNORE_RULES_FILE_NAME_DEFAULT);
  }

  /**
   * Tries the current directory, the user's home, this class's install directory and the
   * configured working directory, in that order. Entries that are blank, missing or not
   * directories are skipped, and the first one holding the file gives its absolute path; otherwise
   * the result is null.
   */
  public static String findDefaultFile(Configuration config, String defaultFileName) {
    return Stream.of(
        System.getProperty("user.dir"),
        System.getProperty("user.home"),
        ClassUtils.getInstallDir(RGCompareUtils.class),
        config.getWorkingDirectory())
      .filter(org.flywaydb.core.internal.util.StringUtils::hasText)
      .map(File::new)
      .filter(File::exists)
      .filter(File::isDirectory)
      .map(dir -> new File(dir, defaultFileName))
      .filter(File::exists)
      .map(File::getAbsolutePath)
      .findFirst().orElse(null);
  }

  /**
   * Names the engine option that an options-model getter stands for, where it differs from the
   * getter's name.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface OptionsTranslation {
    String rgCompareOption();
  }
}
