/*
 * Holds a compare run's paths, options, filter and schema options, plus the artifact file to
 * write.
 */
package org.flywaydb.compare.rg.requests;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.flywaydb.compare.rg.models.RGCompareSchemaOptions;

public record RGCompareRequestV2(Path from,
                                 Path to,
                                 List<String> options,
                                 Path workingDirectory,
                                 Path filterFile,
                                 Path artifactPath,
                                 RGCompareSchemaOptions schemaOptions) {

    /**
     * From and to first, then options, then --output-filename with the absolute artifact path,
     * e.g. a, b, ..., --output-filename, /w/out.
     */
    public List<String> toArgs() {
        final ArrayList<String> result = new ArrayList<>();
        result.add(from.toString());
        result.add(to.toString());
        result.addAll(options);
        result.add("--output-filename");
        result.add(artifactPath.toAbsolutePath().toString());
        return result;
    }
}
