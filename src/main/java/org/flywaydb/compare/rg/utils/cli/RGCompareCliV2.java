/*
 * Extends the base client with second-generation engine subcommands and a table listing, reusing
 * the inherited process runner and mapper. The model commands pass the output file path to the
 * engine as a positional argument, and this class does not write the returned text itself. Live
 * modelling sends the credentials and the static-data tables together as one JSON stdin payload.
 * compareV2 and diffTextV2 add a "zip" argument to runEngine. Results are parsed and errors mapped
 * as in the base class, but wrapped exceptions keep the original as their cause.
 */
package org.flywaydb.compare.rg.utils.cli;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareGenerateScriptResult;
import org.flywaydb.compare.rg.models.RGComparePatchSummary;
import org.flywaydb.compare.rg.models.json.RGCompareTablesResultJson;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequestV2;
import org.flywaydb.compare.rg.requests.RGCompareGenerateScriptRequestV2;
import org.flywaydb.compare.rg.requests.RGCompareRequestV2;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.comparison.core.config.StaticDataTableModel;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;

public class RGCompareCliV2 extends RGCompareCli {
    public RGCompareCliV2(Configuration config) {
        super(config);
    }

    public void modelLiveV2(String jdbcUrl, String user, String password, Collection<String> options, Collection<? extends StaticDataTableModel> staticDataTables, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            // The positional order is URL, output file, then both stdin flags, with caller options
            // appended last.
            var allOptions = new ArrayList<>(List.of(jdbcUrl, outFile.toString(), "--credentials-via-stdin", "--static-data-tables-via-stdin"));
            allOptions.addAll(options);
            // Credentials and converted tables travel in one JSON payload; an empty table
            // collection is sent as an empty array, since NON_NULL drops only nulls.
            var request = objectMapper.writeValueAsString(new StdinJsonModel(user, password, convertStaticDataTables(staticDataTables)));
            // The return value is unused because the output file path was already passed to the
            // engine.
            processRunner.runEngine("model-live2", allOptions, request, workingDirectory, progress);
        }
        catch (IOException e) {
            // Only serializing the stdin payload can raise an IOException here, and it is kept as
            // the cause.
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    /**
     * Maps each configured table to the stdin record in iteration order; the input must be
     * non-null because it is streamed directly.
     */
    private Collection<StdinJsonStaticDataTableModel> convertStaticDataTables(Collection<? extends StaticDataTableModel> staticDataTables) {
        return staticDataTables
            .stream()
            .map(x -> new StdinJsonStaticDataTableModel(x.getTable(), x.getSchema(), x.getExcludedColumns()))
            .collect(Collectors.toList());
    }

    public void modelFolderV2(Path folder, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            // Unlike modelFolder, the output file goes to the engine as the second argument
            // instead of being written from the returned text.
            var allOptions = new ArrayList<>(List.of(folder.toString(), outFile.toString()));
            allOptions.addAll(options);
            processRunner.runEngine("model-folder2", allOptions, null, workingDirectory, progress);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    public void modelDefaultV2(RGCompareEngineName engineName, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            // The engine subprotocol comes first and the output file path second, followed by
            // caller options.
            var allOptions = new ArrayList<>(List.of(engineName.subprotocol(), outFile.toString()));
            allOptions.addAll(options);
            processRunner.runEngine("model-default2", allOptions, null, workingDirectory, progress);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    public void generateFolderV2(Path modelPath, Path outputFolder, Path workingDirectory, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(modelPath.toString(), outputFolder.toString()));
            // Same argument shape and error code as generateFolder, using the second-generation
            // subcommand.
            processRunner.runEngine("generate-folder2", allOptions, null, workingDirectory, progress);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_APPLY_TO_TARGET_FAILED);
        }
    }

    public void compareV2(RGCompareRequestV2 request, ProgressLogger progress) {
        try {
            // Returns nothing, since the engine output is not read here; engine errors are
            // re-coded as mapping failures.
            processRunner.runEngine("compare2", request.toArgs(), null, request.workingDirectory(), progress, "zip");
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_MAPPING_FAILED);
        }
    }

    public RGComparePatchSummary applyPatch2(RGCompareGenerateRequestV2 request, ProgressLogger progress) {
        // runEngine sits outside the try, so engine exceptions propagate with no code replacement,
        // while parse errors get COMPARISON_FAULT with the cause kept.
        var json = processRunner.runEngine("apply-patch2", request.options(), request.toStdIn(), request.workingDirectory(), progress);
        try {
            return objectMapper.readValue(json, RGComparePatchSummary.class);
        }
        catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FAULT);
        }
    }

    public RGCompareGenerateScriptResult generateScriptV2(RGCompareGenerateScriptRequestV2 request, ProgressLogger progress) {
        // Unlike generateScript, the arguments come from toArgs on the request rather than from
        // options.
        var json = processRunner.runEngine("generate-script2", request.toArgs(), request.toStdIn(), request.workingDirectory(), progress);
        try {
            return objectMapper.readValue(json, RGCompareGenerateScriptResult.class);
        }
        catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FAULT);
        }
    }

    public List<RGCompareDifference> diffTextV2(RGCompareGenerateRequestV2 request, ProgressLogger progress) {
        try {
            // Sends the request's stdin payload together with the "zip" argument; parsing and
            // error-code mapping match compare.
            var json = processRunner.runEngine("diff-text2", request.options(), request.toStdIn(), request.workingDirectory(), progress, "zip");
            return Arrays.asList(objectMapper.readValue(json, RGCompareDifference[].class));
        }
        catch (IOException e) {
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FAULT);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_MAPPING_FAILED);
        }
    }

    public RGCompareTablesResultJson tablesV2(String jdbcUrl, String user, String password, Collection<String> options, Path workingDirectory, ProgressLogger progress) {
        try {
            // Stream.toList gives an unmodifiable list in the same URL, flag, options order as
            // modelLive.
            List<String> allOptions = Stream
                .concat(Stream.of(jdbcUrl, "--credentials-via-stdin"), options.stream())
                .toList();
            // The table list is null here, so the payload carries only credentials.
            var request = objectMapper.writeValueAsString(new StdinJsonModel(user, password, null));
            var json = processRunner.runEngine("tables", allOptions, request, workingDirectory, progress);
            return objectMapper.readValue(json, RGCompareTablesResultJson.class);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
        catch (JsonProcessingException e) {
            // Both writing the payload and parsing the result throw JsonProcessingException, so
            // either failure gets COMPARISON_FAULT.
            throw new FlywayException(e.getMessage(), e, CompareErrorCode.COMPARISON_FAULT);
        }
    }
}
