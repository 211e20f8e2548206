/*
 * Produces schema-comparison reports (change and drift) and snapshots by capturing database
 * schemas into snapshot files, or reading existing ones, and passing two snapshot filenames to
 * RGCompareUtils for comparison. The two public report methods check which settings are present:
 * build environment URL, target URL, applied migrations, next snapshot and deployed snapshot. Each
 * then dispatches to the private method for the first matching combination, or throws
 * FlywayReportNotConfiguredException naming what was missing. Paths that use the build database
 * always clean it, then migrate it to the target's applied migrations before snapshotting.
 * Snapshot files are named from the report filename plus "-snapshot-source.json" or
 * "-snapshot-target.json".
 */
package org.flywaydb.compare.rg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.flywaydb.check.CheckConfigurationExtension;
import org.flywaydb.check.CompareEngine;
import org.flywaydb.check.drift.DriftResult;
import org.flywaydb.check.result.CompareResult;
import org.flywaydb.cherrypick.CherryPickConfigurationExtension;
import org.flywaydb.compare.rg.utils.RGCompareUtils;
import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationState;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.api.pattern.ValidatePattern;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;
import org.flywaydb.core.internal.configuration.resolvers.ProvisionerMode;
import org.flywaydb.core.internal.util.StringUtils;
import org.flywaydb.exception.FlywayReportNotConfiguredException;

public class RGCompareEngine implements CompareEngine {
    private static final Log LOG = LogFactory.getLog(RGCompareEngine.class);
    private static final int PRIORITY = 1;

    @Override
    public String getName() {
        return "Redgate Compare";
    }

    @Override
    public String getPluginVersion(final Configuration config) {
        return RGCompareUtils.getRGCompareVersion();
    }

    @Override
    public CompareResult generateChangeReport(
            final CheckConfigurationExtension configuration, final Configuration
            flywayConfiguration) {
        // Collects one clause from each failed group, joined by " and ...". With neither a build
        // environment nor a next snapshot, the message becomes "BuildEnvironment URL is empty and
        // NextSnapshot is empty".
        String errorMessage = "";
        final boolean hasBuildEnvironment =
                StringUtils.hasText(configuration.getBuildEnvironment());
        // The build environment counts only if it resolves, with provisioning skipped, to a URL
        // with text. Optional turns a null resolved environment into a null URL, which hasText
        // rejects.
        if (hasBuildEnvironment && StringUtils.hasText(Optional.ofNullable(
                flywayConfiguration.getResolvedEnvironment(
                                configuration.getBuildEnvironment(),
                                ProvisionerMode.Skip, null))
                        .map(ResolvedEnvironment::getUrl).orElse(null))) {
            // Precedence is build environment plus target URL, then build environment plus applied
            // migrations, then the snapshot-based paths below.
            if (StringUtils.hasText(configuration.getUrl())) {
                return generateChangeReportFromBuildEnvironmentAndUrl(configuration, flywayConfiguration);
            }
            if (configuration.getAppliedMigrations() != null
                && configuration.getAppliedMigrations().length > 0) {
                return generateChangeReportFromBuildEnvironmentAndAppliedMigrations(configuration, flywayConfiguration);
            }
            // Does not throw here; control falls through so the NextSnapshot paths can still
            // produce a report.
            errorMessage =
                    errorMessage + "BuildEnvironment URL detected, but both URL and Applied Migrations are empty";
        } else {
            errorMessage = errorMessage + "BuildEnvironment URL is empty";
        }

        if (StringUtils.hasText(configuration.getNextSnapshot())) {
            if (StringUtils.hasText(configuration.getUrl())) {
                return generateChangeReportFromNextSnapshotAndUrl(configuration, flywayConfiguration);
            }
            if (StringUtils.hasText(configuration.getDeployedSnapshot())) {
                return generateChangeReportFromNextSnapshotAndDeployedSnapshot(configuration, flywayConfiguration);
            }
            errorMessage =
                    errorMessage + " and NextSnapshot detected, but both URL and Deployed Snapshot are empty";
        } else {
            errorMessage = errorMessage + " and NextSnapshot is empty";
        }
        // Reached only when neither the build-environment group nor the NextSnapshot group found a
        // usable pair.
        throw new FlywayReportNotConfiguredException("Change", errorMessage);
    }

    @Override
    public DriftResult generateDriftReport(
            final CheckConfigurationExtension configuration, final Configuration
            flywayConfiguration) {
        String errorMessage = "";
        final boolean hasBuildEnvironment =
                StringUtils.hasText(configuration.getBuildEnvironment());
        // Drift always needs a target URL. Within that, a resolvable build environment is
        // preferred over a deployed snapshot file.
        if (StringUtils.hasText(configuration.getUrl())) {
            if (hasBuildEnvironment && StringUtils.hasText(Optional.ofNullable(
                    flywayConfiguration.getResolvedEnvironment(
                                            configuration.getBuildEnvironment(),
                                            ProvisionerMode.Skip, null))
                                    .map(ResolvedEnvironment::getUrl).orElse(null))) {
                return generateDriftReportFromBuildEnvironmentAndUrl(configuration, flywayConfiguration);
            }
            if (StringUtils.hasText(configuration.getDeployedSnapshot())) {
                return generateDriftReportFromUrlAndDeployedSnapshot(configuration, flywayConfiguration);
            }
            errorMessage =
                    errorMessage + "URL detected, but both BuildEnvironment URL and DeployedSnapshot are empty";
        } else {
            errorMessage = errorMessage + "URL is empty";
        }
        throw new FlywayReportNotConfiguredException("Drift", errorMessage);
    }

    @Override
    public String generateSnapshot(final Configuration flywayConfiguration) {
        // Snapshots the current environment's schemas, passing null where the report methods pass
        // a filename; the returned string comes straight from RGCompareUtils.
        final ResolvedEnvironment target =
                flywayConfiguration.getResolvedEnvironment(
                        flywayConfiguration.getCurrentEnvironmentName(),
                        ProvisionerMode.Skip, null);
        return RGCompareUtils.generateSnapshot(target, flywayConfiguration
                .getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), null, flywayConfiguration);
    }

    @Override
    public boolean handlesUrl(final String url) {
        // Matches an engine name only when it appears between colons. A hypothetical engine "sql"
        // would match "jdbc:sql:..." but not "jdbc:mysql:...", because ":sql:" does not occur
        // there.
        return RGCompareUtils.getSupportedEngines().stream().anyMatch(engine -> url.contains(":" + engine + ":"));
    }

    @Override
    public boolean handlesSnapshot(final String snapshotFilename) {
        // The engine is read from the snapshot for each candidate and compared with equals. If no
        // engine can be read, no supported name equals it and the result is false.
        return RGCompareUtils.getSupportedEngines().stream()
                .anyMatch(engine -> engine.equals(RGCompareUtils.getEngineFromSnapshot(snapshotFilename)));
    }

    @Override
    public boolean handlesDatabase(
            final Configuration configuration,
            final CheckConfigurationExtension configurationExtension) {
        // Returns false as soon as any configured URL or snapshot is of an unsupported kind; unset
        // ones are skipped, so nothing configured yields true.
        final ResolvedEnvironment build =
                configuration.getResolvedEnvironment(
                        configurationExtension.getBuildEnvironment(),
                        ProvisionerMode.Skip, null);
        final ResolvedEnvironment target =
                configuration.getResolvedEnvironment(
                        configuration.getCurrentEnvironmentName(),
                        ProvisionerMode.Skip, null);

        // Pre-start database case (where there's no URL)
        if (target != null && StringUtils.hasText(target.getUrl()) && !handlesUrl(target.getUrl())) {
            return false;
        }

        // Build database can be empty or substituted with applied migrations
        final String buildUrl = build != null && StringUtils.hasText(build.getUrl()) ? build.getUrl() : null;
        // An unresolved build environment or an empty URL is not a rejection here; only a URL this
        // engine cannot handle is.
        if (StringUtils.hasText(buildUrl) && !handlesUrl(buildUrl)) {
            return false;
        }

        if (StringUtils.hasText(configurationExtension.getDeployedSnapshot()) &&
                !handlesSnapshot(configurationExtension.getDeployedSnapshot())) {
            return false;
        }

        if (StringUtils.hasText(configurationExtension.getNextSnapshot()) &&
                !handlesSnapshot(configurationExtension.getNextSnapshot())) {
            return false;
        }

        return true;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    /**
     * Rebuilds the build database to the target's applied migrations, snapshots build as source
     * and target as target, and compares them. Cleaning must come before migrating so the build
     * holds only those migrations. Callers reach this only after the build environment resolved to
     * a URL.
     */
    private DriftResult generateDriftReportFromBuildEnvironmentAndUrl(
            final CheckConfigurationExtension configuration, final Configuration flywayConfiguration) {
        clean(flywayConfiguration, configuration);
        migrateToCurrent(flywayConfiguration, configuration);
        final String sourceFilename = flywayConfiguration.getReportFilename() + "-snapshot-source.json";
        final String targetFilename = flywayConfiguration.getReportFilename() + "-snapshot-target.json";
        final ResolvedEnvironment build = flywayConfiguration.getResolvedEnvironment(
                configuration.getBuildEnvironment(), ProvisionerMode.Skip, null);
        final ResolvedEnvironment target = flywayConfiguration.getResolvedEnvironment(
                flywayConfiguration.getCurrentEnvironmentName(), ProvisionerMode.Skip, null);
        RGCompareUtils.generateSnapshot(build, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), sourceFilename, flywayConfiguration);
        RGCompareUtils.generateSnapshot(target, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), targetFilename, flywayConfiguration);
        return new DriftResult(RGCompareUtils.getCompareResult(sourceFilename, targetFilename, configuration, flywayConfiguration));
    }

    /**
     * Uses the deployed snapshot file as the source side and a fresh snapshot of the live target
     * as the target side.
     */
    private DriftResult generateDriftReportFromUrlAndDeployedSnapshot(
            final CheckConfigurationExtension configuration, final Configuration flywayConfiguration) {
        final String targetFilename = flywayConfiguration.getReportFilename() + "-snapshot-target.json";
        final ResolvedEnvironment target = flywayConfiguration.getResolvedEnvironment(
                flywayConfiguration.getCurrentEnvironmentName(), ProvisionerMode.Skip, null);
        RGCompareUtils.generateSnapshot(target, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), targetFilename, flywayConfiguration);
        return new DriftResult(RGCompareUtils.getCompareResult(
                configuration.getDeployedSnapshot(), targetFilename, configuration, flywayConfiguration));
    }

    /**
     * Snapshots the same build database twice, once at the target's applied migrations (source)
     * and once after migrating to latest (target). The result shows what pending migrations would
     * change. Reordering the steps from 205 to 207 would make both snapshots identical or wrong.
     */
    private CompareResult generateChangeReportFromBuildEnvironmentAndUrl(
            final CheckConfigurationExtension configuration, final Configuration flywayConfiguration) {
        final String sourceFilename = flywayConfiguration.getReportFilename() + "-snapshot-source.json";
        final String targetFilename = flywayConfiguration.getReportFilename() + "-snapshot-target.json";
        clean(flywayConfiguration, configuration);
        migrateToCurrent(flywayConfiguration, configuration);
        final ResolvedEnvironment environmentResolved =
                flywayConfiguration.getResolvedEnvironment(configuration.getBuildEnvironment(),
                        ProvisionerMode.Skip, null);
        RGCompareUtils.generateSnapshot(environmentResolved, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), sourceFilename, flywayConfiguration);
        migrateToLatest(flywayConfiguration, configuration);
        RGCompareUtils.generateSnapshot(environmentResolved, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), targetFilename, flywayConfiguration);
        return RGCompareUtils.getCompareResult(sourceFilename, targetFilename, configuration, flywayConfiguration);
    }

    /**
     * Same two-snapshot flow as the build-environment-and-URL path. The migrations to replay come
     * from the configured applied-migrations list instead of being read from a target database.
     */
    private CompareResult generateChangeReportFromBuildEnvironmentAndAppliedMigrations(
            final CheckConfigurationExtension configuration, final Configuration flywayConfiguration) {
        final String sourceFilename = flywayConfiguration.getReportFilename() + "-snapshot-source.json";
        final String targetFilename = flywayConfiguration.getReportFilename() + "-snapshot-target.json";
        clean(flywayConfiguration, configuration);
        migrateToCurrent(flywayConfiguration, configuration, configuration.getAppliedMigrations());
        final ResolvedEnvironment build = flywayConfiguration.getResolvedEnvironment(
                configuration.getBuildEnvironment(), ProvisionerMode.Skip, null);
        RGCompareUtils.generateSnapshot(build, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), sourceFilename, flywayConfiguration);
        migrateToLatest(flywayConfiguration, configuration);
        RGCompareUtils.generateSnapshot(build, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), targetFilename, flywayConfiguration);
        return RGCompareUtils.getCompareResult(sourceFilename, targetFilename, configuration, flywayConfiguration);
    }

    /**
     * The live target is the source and the next snapshot file is the target, so the comparison
     * shows what reaching that snapshot would change.
     */
    private CompareResult generateChangeReportFromNextSnapshotAndUrl(
            final CheckConfigurationExtension configuration, final Configuration flywayConfiguration) {
        final String sourceFilename = flywayConfiguration.getReportFilename() + "-snapshot-source.json";
        final ResolvedEnvironment target = flywayConfiguration.getResolvedEnvironment(
                flywayConfiguration.getCurrentEnvironmentName(), ProvisionerMode.Skip, null);
        RGCompareUtils.generateSnapshot(target, flywayConfiguration.getSchemas(), RGCompareUtils.getIgnoreRulesFile(flywayConfiguration), sourceFilename, flywayConfiguration);
        return RGCompareUtils.getCompareResult(sourceFilename, configuration.getNextSnapshot(), configuration, flywayConfiguration);
    }

    /**
     * Compares two existing snapshot files without touching any database.
     */
    private CompareResult generateChangeReportFromNextSnapshotAndDeployedSnapshot(
            final CheckConfigurationExtension configuration, final Configuration flywayConfiguration) {
        return RGCompareUtils.getCompareResult(configuration.getDeployedSnapshot(), configuration.getNextSnapshot(), configuration, flywayConfiguration);
    }

    private void clean(
            final Configuration flywayConfiguration, final CheckConfigurationExtension configuration) {
        final ResolvedEnvironment build =
                flywayConfiguration.getResolvedEnvironment(
                        configuration.getBuildEnvironment(),
                        ProvisionerMode.Skip, null);
        // Forces cleanDisabled(false) on a copy built from the configuration, so the build
        // database is wiped even when clean is disabled in the user's settings.
        Flyway.configure().configuration(flywayConfiguration)
                .cleanDisabled(false)
                .dataSource(build.getUrl(), build.getUser(), build.getPassword())
                .load()
                .clean();
    }

    /**
     * Reads the applied migrations from the target database, then replays exactly those on the
     * build database.
     */
    void migrateToCurrent(
            final Configuration flywayConfiguration,
            final CheckConfigurationExtension configuration) {
        final String[] appliedMigrations =
                getAppliedMigrations(flywayConfiguration, configuration);
        migrateToCurrent(flywayConfiguration, configuration, appliedMigrations);
    }

    private void migrateToLatest(
            final Configuration flywayConfiguration,
            final CheckConfigurationExtension configuration) {
        final ResolvedEnvironment environmentModel =
                flywayConfiguration.getResolvedEnvironment(
                        configuration.getBuildEnvironment(),
                        ProvisionerMode.Skip, null);
        // A plain migrate on the build database with no cherry-pick set here, so Flyway's normal
        // migrate applies whatever is pending there.
        Flyway
                .configure()
                .configuration(flywayConfiguration)
                .dataSource(environmentModel.getUrl(), environmentModel.getUser(),
                        environmentModel.getPassword())
                .load()
                .migrate();
    }

    private void migrateToCurrent(
            final Configuration flywayConfiguration,
            final CheckConfigurationExtension configuration,
            final String[] appliedMigrations) {
        // An empty list skips migration entirely, leaving the build database as clean left it.
        if (appliedMigrations.length > 0) {
            try {
                final ResolvedEnvironment environmentModel =
                        flywayConfiguration.getResolvedEnvironment(
                                configuration.getBuildEnvironment(),
                                ProvisionerMode.Skip, null);
                // validateOnMigrate(false) skips Flyway's pre-migrate validation for this partial
                // replay.
                final Flyway flyway =
                        Flyway.configure()
                                .configuration(flywayConfiguration)
                                .dataSource(environmentModel.getUrl(), environmentModel.getUser(),
                                        environmentModel.getPassword())
                        .validateOnMigrate(false)
                        .load();

                final CherryPickConfigurationExtension cherryPickConfig =
                        flyway.getConfiguration().getPluginRegister().getPlugin(
                                CherryPickConfigurationExtension.class);
                // Restricts migrate to the listed versions and descriptions, so only the target's
                // applied set is replayed.
                cherryPickConfig.setCherryPick(List.of(appliedMigrations));

                flyway.migrate();
            } catch (final FlywayException e) {
                // Rewords only this failure. For example, "No matching migrations found for
                // pattern: 1.2" becomes "... for version/description: 1.2" plus a baseline hint,
                // and the cause is kept. Any other FlywayException is rethrown unchanged.
                if (e.getMessage().startsWith("No matching migrations found for pattern:")) {
                    final String exceptionMessage =
                            e.getMessage().replace("pattern:", "version/description:");
                    throw new FlywayException(exceptionMessage + "\n"
                            + "If this corresponds to a baseline "
                            + "entry, you can provide a V or B script at this version to continue", e);
                }
                throw e;
            }
        }
    }

    String[] getAppliedMigrations(
            final Configuration flywayConfiguration,
            final CheckConfigurationExtension configuration) {
        // Copied into an ArrayList because Arrays.asList is fixed-size. Adding "*:pending" and
        // "*:ignored" keeps validate from failing on migrations the target has not applied.
        final List<ValidatePattern> validatePatterns =
                new ArrayList<>(Arrays.asList(flywayConfiguration.getIgnoreMigrationPatterns()));
        validatePatterns.add(ValidatePattern.fromPattern("*:pending"));
        validatePatterns.add(ValidatePattern.fromPattern("*:ignored"));
        // Connects to the target URL and credentials from the check configuration, not to the
        // build environment.
        final Flyway flyway =
                Flyway.configure()
                        .configuration(flywayConfiguration)
                        .dataSource(configuration.getUrl(),
                                configuration.getUser(), configuration.getPassword())
                        .ignoreMigrationPatterns(validatePatterns.toArray(new ValidatePattern[0]))
                        .load();

        final CherryPickConfigurationExtension cherryPickConfig =
                flyway.getConfiguration().getPluginRegister().getPlugin(
                        CherryPickConfigurationExtension.class);
        // An empty cherry-pick list means validate and info below are not narrowed to a selection.
        cherryPickConfig.setCherryPick(Collections.emptyList());
        flyway.validate();

        // Maps each applied, non-undo entry with a kept state to its version string, or to its
        // description when it has no version. Applied V1, V2 and R__views give ["1", "2",
        // "views"].
        return Arrays.stream(flyway.info().applied())
                .filter(m -> !m.getType().isUndo())
                .filter(m -> isNotUndoneSupersededOrMissing(m.getState()))
                .map(am -> am.getVersion() == null ? am.getDescription() :
                        am.getVersion().getVersion())
                .toArray(String[]::new);
    }

    /**
     * True for every state except the seven listed. SUCCESS passes; UNDONE, SUPERSEDED, the
     * missing and future states, and DELETED are excluded from replay.
     */
    private boolean isNotUndoneSupersededOrMissing(final MigrationState state) {
        return state != MigrationState.UNDONE
               && state != MigrationState.SUPERSEDED
               && state != MigrationState.MISSING_SUCCESS
               && state != MigrationState.MISSING_FAILED
               && state != MigrationState.FUTURE_SUCCESS
               && state != MigrationState.FUTURE_FAILED
               && state != MigrationState.DELETED;
    }
}
