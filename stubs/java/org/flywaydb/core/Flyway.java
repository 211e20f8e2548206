// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.flywaydb.cherrypick.CherryPickConfigurationExtension;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.MigrationInfoService;
import org.flywaydb.core.api.MigrationState;
import org.flywaydb.core.api.MigrationType;
import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.flywaydb.core.internal.configuration.ConfigUtils;

/**
 * The migration API over JDBC: V<version>__<description>.sql files from the migrations folder,
 * recorded in the history table of the configured data source.
 */
public class Flyway {
    /**
     * Flyway's own default history table is named flyway_schema_history, while this stub uses
     * schema_history.
     */
    public static final String HISTORY_TABLE = "schema_history";
    private static final Pattern MIGRATION_FILE = Pattern.compile("V([0-9._]+)__(.+)\\.sql");
    private final Configuration configuration;

    public Flyway(Configuration configuration) {
        this.configuration = configuration;
    }

    public static FluentConfiguration configure() {
        return new FluentConfiguration();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Drops every table and view of the data source; their indexes and triggers go with them.
     */
    public void clean() {
        if (configuration.isCleanDisabled()) {
            throw new FlywayException("Unable to execute clean as it has been disabled");
        }
        // This stub lists the tables and views in every schema the connection sees and drops only
        // those; Flyway's clean works on the configured schemas and also removes other objects
        // such as sequences and routines.
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            List<String[]> objects = new ArrayList<>();
            try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[]{"VIEW", "TABLE"})) {
                while (rs.next()) {
                    objects.add(new String[]{rs.getString("TABLE_TYPE"), rs.getString("TABLE_NAME")});
                }
            }
            for (String[] object : objects) {
                statement.executeUpdate("DROP " + object[0] + " IF EXISTS \"" + object[1] + "\"");
            }
        } catch (SQLException e) {
            throw new FlywayException("Unable to clean " + configuration.getUrl(), e);
        }
    }

    /**
     * Runs the pending migrations in version order; with a cherry-pick list, only those named by
     * version or description.
     */
    public void migrate() {
        if (configuration.isValidateOnMigrate()) {
            validate(true);
        }
        List<String> cherryPick = configuration.getPluginRegister().getPlugin(CherryPickConfigurationExtension.class).getCherryPick();
        List<LocalMigration> local = localMigrations();
        for (String picked : cherryPick) {
            if (local.stream().noneMatch(m -> m.matches(picked))) {
                throw new FlywayException("No matching migrations found for pattern: " + picked);
            }
        }
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // This history table has no checksum, installed-by or execution-time columns, which
            // Flyway records for each migration.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE + " (installed_rank INTEGER,"
                    + " version TEXT, description TEXT, type TEXT, script TEXT, success INTEGER)");
            List<String> applied = history(connection, local).stream().map(m -> m.getVersion().getVersion()).toList();
            for (LocalMigration migration : local) {
                if (applied.contains(migration.version()) || !(cherryPick.isEmpty() || cherryPick.stream().anyMatch(migration::matches))) {
                    continue;
                }
                // The whole script goes to the driver as one statement outside any transaction,
                // while Flyway splits a script into statements and runs each migration in a
                // transaction where the database allows it.
                statement.executeUpdate(Files.readString(migration.file(), configuration.getEncoding()));
                try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + HISTORY_TABLE
                        + " VALUES ((SELECT COUNT(*) + 1 FROM " + HISTORY_TABLE + "), ?, ?, 'SQL', ?, 1)")) {
                    insert.setString(1, migration.version());
                    insert.setString(2, migration.description());
                    insert.setString(3, migration.file().getFileName().toString());
                    insert.executeUpdate();
                }
            }
        } catch (SQLException | IOException e) {
            throw new FlywayException("Migration failed: " + e.getMessage(), e);
        }
    }

    /**
     * Fails on applied migrations with no local file and on pending ones, unless an ignore
     * pattern names their state.
     */
    public void validate() {
        validate(false);
    }

    /**
     * Unlike Flyway's validate, this stub compares no checksums or descriptions between applied
     * rows and local files.
     */
    private void validate(boolean pendingAllowed) {
        List<String> failures = new ArrayList<>();
        List<LocalMigration> local = localMigrations();
        MigrationInfo[] applied = info(local).applied();
        for (MigrationInfo m : applied) {
            String state = m.getState().name().toLowerCase().replaceAll("_.*", "");
            if (m.getState() != MigrationState.SUCCESS && m.getState() != MigrationState.FAILED && !ignored(m.getVersion().getVersion(), state)) {
                failures.add("Detected applied migration not resolved locally: " + m.getVersion().getVersion());
            }
        }
        for (LocalMigration m : local) {
            if (Arrays.stream(applied).noneMatch(a -> a.getVersion().getVersion().equals(m.version())) && !pendingAllowed && !ignored(m.version(), "pending")) {
                failures.add("Detected resolved migration not applied to database: " + m.version());
            }
        }
        if (!failures.isEmpty()) {
            throw new FlywayException("Validate failed: Migrations have failed validation\n" + String.join("\n", failures));
        }
    }

    public MigrationInfoService info() {
        return info(localMigrations());
    }

    private MigrationInfoService info(List<LocalMigration> local) {
        try (Connection connection = connect()) {
            return new MigrationInfoService(history(connection, local).toArray(new MigrationInfo[0]));
        } catch (SQLException e) {
            throw new FlywayException("Unable to read the history of " + configuration.getUrl(), e);
        }
    }

    private boolean ignored(String version, String state) {
        return Arrays.stream(configuration.getIgnoreMigrationPatterns()).anyMatch(p -> p.matches(version, state));
    }

    private List<MigrationInfo> history(Connection connection, List<LocalMigration> local) throws SQLException {
        List<MigrationInfo> result = new ArrayList<>();
        try (ResultSet tables = connection.getMetaData().getTables(null, null, HISTORY_TABLE, null)) {
            if (!tables.next()) {
                return result;
            }
        }
        String latest = local.isEmpty() ? "0" : local.get(local.size() - 1).version();
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT version, description, success FROM " + HISTORY_TABLE + " ORDER BY installed_rank")) {
            while (rs.next()) {
                String version = rs.getString(1);
                boolean success = rs.getInt(3) == 1;
                MigrationState state;
                if (local.stream().anyMatch(m -> m.version().equals(version))) {
                    state = success ? MigrationState.SUCCESS : MigrationState.FAILED;
                } else if (compareVersions(version, latest) > 0) {
                    state = success ? MigrationState.FUTURE_SUCCESS : MigrationState.FUTURE_FAILED;
                } else {
                    state = success ? MigrationState.MISSING_SUCCESS : MigrationState.MISSING_FAILED;
                }
                result.add(new MigrationInfo(MigrationType.SQL, new MigrationVersion(version), rs.getString(2), state));
            }
        }
        return result;
    }

    /**
     * Only V-prefixed .sql files directly in the folder are found, and two files with the same
     * version are both kept; Flyway also scans subfolders, resolves repeatable migrations and
     * fails on a duplicate version.
     */
    private List<LocalMigration> localMigrations() {
        Path folder = Path.of(ConfigUtils.getFilenameWithWorkingDirectory(configuration.getLocations().replaceFirst("^filesystem:", ""), configuration));
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(file -> {
                        Matcher matcher = MIGRATION_FILE.matcher(file.getFileName().toString());
                        return matcher.matches() ? new LocalMigration(matcher.group(1).replace('_', '.'), matcher.group(2).replace('_', ' '), file) : null;
                    })
                    .filter(m -> m != null)
                    .sorted(Comparator.comparing(LocalMigration::version, Flyway::compareVersions))
                    .toList();
        } catch (IOException e) {
            throw new FlywayException("Unable to read migrations from " + folder, e);
        }
    }

    /**
     * Each version part is parsed as a long, so a part beyond that range throws
     * NumberFormatException, whereas Flyway's versions hold BigInteger parts.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(configuration.getUrl(), configuration.getUser(), configuration.getPassword());
    }

    private record LocalMigration(String version, String description, Path file) {
        boolean matches(String picked) {
            return version.equals(picked) || description.equals(picked);
        }
    }
}
