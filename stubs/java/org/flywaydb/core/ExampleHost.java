// Stand-in for the host (the migration tool that loads this plug-in): the start. It does the
// host's part and no more: reads a config file, loads the plug-ins, runs one job and prints it.
package org.flywaydb.core;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.flywaydb.check.CheckConfigurationExtension;
import org.flywaydb.check.CompareEngine;
import org.flywaydb.cherrypick.CherryPickConfigurationExtension;
import org.flywaydb.comparison.core.ApplyRequest;
import org.flywaydb.comparison.core.ComparisonPerformer;
import org.flywaydb.comparison.core.DiffRequest;
import org.flywaydb.comparison.core.DiffTextRequest;
import org.flywaydb.comparison.core.GenerateRepeatableRequest;
import org.flywaydb.comparison.core.GenerateRequest;
import org.flywaydb.comparison.core.GenerateSnapshotRequest;
import org.flywaydb.comparison.core.ReadDiffRequest;
import org.flywaydb.comparison.core.models.ComparisonDirection;
import org.flywaydb.comparison.core.models.ComparisonMetadata;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.comparison.core.models.sources.ComparisonSource;
import org.flywaydb.comparison.core.models.sources.DatabaseComparisonSource;
import org.flywaydb.comparison.core.models.sources.EmptyComparisonSource;
import org.flywaydb.comparison.core.models.sources.SchemaModelComparisonSource;
import org.flywaydb.comparison.core.models.sources.SnapshotComparisonSource;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.extensibility.ConfigurationExtension;
import org.flywaydb.core.extensibility.Plugin;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;

/**
 * Usage: ExampleHost CONFIG.json JOB [ARGS...]; sources are named "empty", "env:NAME",
 * "model:FOLDER" or "snapshot:FILE".
 */
public class ExampleHost {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static void main(String[] args) throws Exception {
        Configuration config = load(Path.of(args[0]));
        try {
            Object result = run(config, args[1], Arrays.copyOfRange(args, 2, args.length));
            System.out.println(result instanceof String ? result : MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(result));
        } catch (FlywayException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Binds the file's top level to the configuration, "check" to the check settings and each
     * plug-in's namespace to its settings.
     */
    public static Configuration load(Path configFile) throws Exception {
        JsonNode root = MAPPER.readTree(configFile.toFile());
        Configuration config = MAPPER.readerForUpdating(new Configuration()).readValue(root);
        bind(root.get("check"), config.getPluginRegister().getPlugin(CheckConfigurationExtension.class));
        for (ConfigurationExtension extension : config.getPluginRegister().getPlugins(ConfigurationExtension.class)) {
            bind(root.get(extension.getNamespace()), extension);
        }
        return config;
    }

    private static void bind(JsonNode settings, Object target) throws Exception {
        if (settings != null) {
            MAPPER.readerForUpdating(target).readValue(settings);
        }
    }

    public static Object run(Configuration config, String job, String... args) {
        CheckConfigurationExtension check = config.getPluginRegister().getPlugin(CheckConfigurationExtension.class);
        ProgressLogger progress = new ProgressLoggerEmpty();
        List<String> ids = args.length > 2 ? List.of(args).subList(2, args.length) : List.of();
        switch (job) {
            case "migrate":
                ResolvedEnvironment environment = config.getResolvedEnvironment(args[0], null, null);
                Flyway flyway = Flyway.configure().configuration(config)
                        .dataSource(environment.getUrl(), environment.getUser(), environment.getPassword()).load();
                flyway.getConfiguration().getPluginRegister().getPlugin(CherryPickConfigurationExtension.class)
                        .setCherryPick(List.of(args).subList(1, args.length));
                flyway.migrate();
                return Arrays.stream(flyway.info().applied())
                        .map(m -> "V" + m.getVersion().getVersion() + " " + m.getDescription() + ": " + m.getState())
                        .collect(Collectors.joining("\n"));
            case "check-changes":
                return compareEngine(config, check).generateChangeReport(check, config).differences();
            case "check-drift":
                return compareEngine(config, check).generateDriftReport(check, config).compareResult().differences();
            case "check-snapshot":
                return compareEngine(config, check).generateSnapshot(config);
            case "snapshot":
                ComparisonSource source = source(config, args[0]);
                performer(config, p -> p.handlesComparisonSource(config, source))
                        .generateSnapshot(config, new GenerateSnapshotRequest(source, Path.of(args[1])), progress);
                return "Snapshot written to " + args[1];
            case "diff":
                ComparisonSource from = source(config, args[0]);
                ComparisonSource to = source(config, args[1]);
                return performer(config, p -> p.handlesComparisonSource(config, from) && p.handlesComparisonSource(config, to))
                        .diff(config, new DiffRequest(from, to, Path.of(args[2]), new ComparisonMetadata(args[0], args[1]), false, true), progress);
            case "read-diff":
                return artifactPerformer(config, args[0]).readDiff(config, new ReadDiffRequest(Path.of(args[0]), false), progress);
            case "diff-text":
                return artifactPerformer(config, args[0]).readDiffText(config, new DiffTextRequest(Path.of(args[0]), List.of(args).subList(1, args.length)), progress);
            case "model":
                return artifactPerformer(config, args[0]).model(config, new ApplyRequest(Path.of(args[0]),
                        new SchemaModelComparisonSource(Path.of(args[1])), ids, ComparisonDirection.SOURCE_TO_TARGET, false), progress);
            case "migration":
                return artifactPerformer(config, args[0]).generateVersionedMigration(config, generateRequest(args, ids), progress);
            case "deployment":
                return artifactPerformer(config, args[0]).generateDeploymentScript(config, generateRequest(args, ids), progress);
            case "repeatable":
                ComparisonPerformer performer = artifactPerformer(config, args[0]);
                Map<String, Path> files = performer.readDiff(config, new ReadDiffRequest(Path.of(args[0]), false), progress)
                        .differences().stream().collect(Collectors.toMap(Difference::id,
                                d -> Path.of(args[1], "R__" + (d.from() != null ? d.from() : d.to()).name() + ".sql")));
                return performer.generateRepeatable(config, new GenerateRepeatableRequest(Path.of(args[0]), files, ComparisonDirection.SOURCE_TO_TARGET), progress);
            case "versions":
                return config.getPluginRegister().getPlugins(Plugin.class).stream()
                        .collect(Collectors.toMap(p -> p.getClass().getSimpleName(), p -> String.valueOf(p.getPluginVersion(config))));
            default:
                throw new FlywayException("Unknown job: " + job);
        }
    }

    private static GenerateRequest generateRequest(String[] args, List<String> ids) {
        return new GenerateRequest(Path.of(args[0]), Path.of(args[1]), ids, ComparisonDirection.SOURCE_TO_TARGET);
    }

    private static ComparisonSource source(Configuration config, String name) {
        String value = name.substring(name.indexOf(':') + 1);
        if (name.equals("empty")) {
            return new EmptyComparisonSource();
        }
        Map<String, Function<String, ComparisonSource>> kinds = Map.of(
                "env", n -> new DatabaseComparisonSource(config.getResolvedEnvironment(n, null, null)),
                "model", n -> new SchemaModelComparisonSource(Path.of(n)),
                "snapshot", n -> new SnapshotComparisonSource(Path.of(n)));
        Function<String, ComparisonSource> kind = kinds.get(name.substring(0, Math.max(name.indexOf(':'), 0)));
        if (kind == null) {
            throw new FlywayException("A source is empty, env:NAME, model:FOLDER or snapshot:FILE, not " + name);
        }
        return kind.apply(value);
    }

    /**
     * Among the enabled performers that handle the job's input, the one with the highest priority.
     */
    private static ComparisonPerformer performer(Configuration config, Predicate<ComparisonPerformer> handles) {
        return config.getPluginRegister().getPlugins(ComparisonPerformer.class).stream()
                .filter(Plugin::isEnabled).filter(handles)
                .max(Comparator.comparingInt(Plugin::getPriority))
                .orElseThrow(() -> new FlywayException("No comparison performer handles this input"));
    }

    private static ComparisonPerformer artifactPerformer(Configuration config, String artifact) {
        return performer(config, p -> p.handlesArtifact(Path.of(artifact)));
    }

    private static CompareEngine compareEngine(Configuration config, CheckConfigurationExtension check) {
        return config.getPluginRegister().getPlugins(CompareEngine.class).stream()
                .filter(e -> e.handlesDatabase(config, check))
                .max(Comparator.comparingInt(Plugin::getPriority))
                .orElseThrow(() -> new FlywayException("No compare engine handles this database"));
    }
}
