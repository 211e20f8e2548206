/*
 * Holds the two registered comparison paths, CLI options, working directory, filter file and
 * schema options for one compare run.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.flywaydb.compare.rg.models.RGCompareSchemaOptions;

public record RGCompareRequest(Path from,
                               Path to,
                               List<String> options,
                               Path workingDirectory,
                               Path filterFile,
                               RGCompareSchemaOptions schemaOptions) {

    /**
     * Positional from and to paths come first, then the options in the order the factory built
     * them.
     */
    public List<String> toArgs() {
        final ArrayList<String> result = new ArrayList<>();
        result.add(from.toString());
        result.add(to.toString());
        result.addAll(options);
        return result;
    }
}
