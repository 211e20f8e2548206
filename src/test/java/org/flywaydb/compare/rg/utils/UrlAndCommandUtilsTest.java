/*
 * Checks masking of command arguments and reading the subprotocol from a JDBC URL.
 */
package org.flywaydb.compare.rg.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class UrlAndCommandUtilsTest {
    @Test
    void maskCommandHidesPasswordsAndRedactsUrls() {
        // The value after --password is masked, and so is a password query parameter inside a URL.
        // Other arguments stay as they are, including --user with no value of its own.
        assertEquals(List.of("model-live", "jdbc:sqlite:x?password=********", "--user", "--password", "********", "--debug"),
                MaskUtils.maskCommand(List.of("model-live", "jdbc:sqlite:x?password=secret", "--user", "--password", "p", "--debug")));
    }

    @Test
    void subprotocolFromUrl() {
        assertEquals(Optional.of("sqlite"), JdbcUrlUtils.getSubprotocolFromUrl("jdbc:sqlite:/tmp/a.db"));
        // A URL with no colon after the subprotocol, a URL without the jdbc: prefix, and null all
        // give empty.
        assertEquals(Optional.empty(), JdbcUrlUtils.getSubprotocolFromUrl("jdbc:sqlite"));
        assertEquals(Optional.empty(), JdbcUrlUtils.getSubprotocolFromUrl("mysql://host:3306/db"));
        assertEquals(Optional.empty(), JdbcUrlUtils.getSubprotocolFromUrl(null));
    }
}
