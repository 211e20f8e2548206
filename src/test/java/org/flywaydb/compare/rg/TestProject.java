/*
 * Builds a throwaway host setup for tests: the constructor writes three migration scripts and
 * points a fresh Configuration at two SQLite database files. Tests then change the plugins
 * obtained from that configuration's register and call run, which hands the job to ExampleHost
 * with the same configuration. The sql helper changes a database outside of migrations, for
 * example to create drift.
 */
package org.flywaydb.compare.rg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.flywaydb.check.CheckConfigurationExtension;
import org.flywaydb.core.ExampleHost;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.configuration.models.ResolvedEnvironment;

/**
 * A host configuration over two SQLite files in a temp folder, "build" and "target", with three
 * migrations; jobs run through the host example as the host would run them.
 */
public final class TestProject {
    public final Path dir;
    public final Configuration config = new Configuration();

    public TestProject(Path dir) throws Exception {
        this.dir = dir;
        Path migrations = Files.createDirectories(dir.resolve("migrations"));
        // Seeding the customer table with one row gives static-data tests a value to change in one
        // database only.
        Files.writeString(migrations.resolve("V1__create_customer.sql"),
                "CREATE TABLE customer (id INTEGER PRIMARY KEY, name TEXT);\nINSERT INTO customer VALUES (1, 'Ada');");
        Files.writeString(migrations.resolve("V2__create_orders.sql"), "CREATE TABLE orders (id INTEGER PRIMARY KEY, customer_id INTEGER);");
        Files.writeString(migrations.resolve("V3__add_view.sql"),
                "CREATE INDEX orders_customer ON orders (customer_id);\nCREATE VIEW order_count AS SELECT COUNT(*) AS n FROM orders;");
        config.setEnvironments(Map.of("build", environment("build"), "target", environment("target")));
        // Jobs that name no environment act on "target".
        config.setEnvironment("target");
        config.setSchemas(new String[]{"main"});
        config.setLocations(migrations.toString());
        config.setReportFilename(dir.resolve("report").toString());
    }

    private ResolvedEnvironment environment(String name) {
        ResolvedEnvironment environment = new ResolvedEnvironment();
        environment.setUrl(url(name));
        environment.setSchemas(List.of("main"));
        return environment;
    }

    public String url(String database) {
        // The database file need not exist beforehand, since the SQLite driver creates it on first
        // connection.
        return "jdbc:sqlite:" + dir.resolve(database + ".db");
    }

    public String path(String name) {
        return dir.resolve(name).toString();
    }

    public Object run(String job, String... args) {
        return ExampleHost.run(config, job, args);
    }

    /**
     * Runs a single statement per call on a new connection, which is closed when the call returns.
     */
    public void sql(String database, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(url(database))) {
            connection.createStatement().executeUpdate(sql);
        }
    }

    public CheckConfigurationExtension check() {
        return config.getPluginRegister().getPlugin(CheckConfigurationExtension.class);
    }

    public RedgateCompareConfigurationExtension settings() {
        return config.getPluginRegister().getPlugin(RedgateCompareConfigurationExtension.class);
    }

    /**
     * Looks the plugin up by class in this configuration's register, the same lookup that check
     * and settings make for their types.
     */
    public <T> T plugin(Class<T> type) {
        return config.getPluginRegister().getPlugin(type);
    }

    /**
     * "id DifferenceType" for each difference of an engine compare result that is not Equal.
     */
    public static List<String> changes(String compareJson) throws Exception {
        List<String> result = new ArrayList<>();
        for (JsonNode d : new ObjectMapper().readTree(compareJson)) {
            // For the element {"DifferenceId":"table:main.orders","DifferenceType":"OnlyInTarget"}
            // this adds "table:main.orders OnlyInTarget"; an element whose type is Equal is
            // skipped.
            if (!"Equal".equals(d.get("DifferenceType").asText())) {
                result.add(d.get("DifferenceId").asText() + " " + d.get("DifferenceType").asText());
            }
        }
        return result;
    }
}
