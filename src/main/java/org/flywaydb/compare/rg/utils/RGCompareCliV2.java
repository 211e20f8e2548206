/*
 * Adds the engine's "2" verbs on top of RGCompareCli, reusing its process runner and ObjectMapper.
 * The model and generate-folder verbs receive the output path as an argument and write it
 * themselves, and their engine output is discarded. compare2 and diff-text2 request the "zip"
 * output format instead of the default "json". Live modelling sends credentials and static data
 * table definitions together in one stdin JSON object.
 */
package org.flywaydb.compare.rg.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareGenerateScriptResult;
import org.flywaydb.compare.rg.models.RGComparePatch;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequestV2;
import org.flywaydb.compare.rg.requests.RGCompareRequestV2;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.comparison.core.config.StaticDataTableModel;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.FlywayException;

public class RGCompareCliV2 extends RGCompareCli {

    /**
     * The output file path is the second positional argument, and nothing is written from Java;
     * both stdin flags tell the engine to read credentials and static tables from the one JSON
     * payload.
     */
    public void modelLiveV2(
        String jdbcUrl,
        String user,
        String password,
        Collection<String> options,
        Collection<? extends StaticDataTableModel> staticDataTables,
        Path workingDirectory,
        Path outFile,
        ProgressLogger progress) {
        try {
            // Argument order is the JDBC URL, the output path and the two stdin flags, with the
            // caller's options appended last.
            var allOptions = new ArrayList<>(List.of(jdbcUrl, outFile.toString(), "--credentials-via-stdin", "--static-data-tables-via-stdin"));
            allOptions.addAll(options);
            // staticDataTables must not be null, because it is streamed during conversion; an
            // empty collection is still written, as an empty array.
            String request = objectMapper.writeValueAsString(new RGCompareCli.StdinJsonModel(user, password, convertStaticDataTables(staticDataTables)));
            processRunner.runEngine("model-live2", allOptions, request, workingDirectory, progress);
        } catch (IOException e) {
            // Here IOException can only come from serializing the stdin JSON, since no file is
            // written on this side.
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_ARTIFACT_SERIALIZE_FAILED);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

    private Collection<StdinJsonStaticDataTableModel> convertStaticDataTables(
        Collection<? extends StaticDataTableModel> staticDataTables) {
       return staticDataTables.stream()
                              .map(x -> new StdinJsonStaticDataTableModel(x.getTable(), x.getSchema(), x.getExcludedColumns()))
                              .collect(Collectors.toList());
    }

    /**
     * Folder path, then output path, then options; unlike modelFolder no IOException is caught,
     * because Java writes no file.
     */
    public void modelFolderV2(Path folder, Collection<String> options, Path workingDirectory, Path outFile,
                              ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(folder.toString(), outFile.toString()));
            allOptions.addAll(options);
            processRunner.runEngine("model-folder2", allOptions, null, workingDirectory, progress);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

    /**
     * Subprotocol, then output path, then options, sent to the model-default2 verb.
     */
    public void modelDefaultV2(RGCompareEngineName engineName, Collection<String> options, Path workingDirectory, Path outFile,
                               ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(engineName.subprotocol(), outFile.toString()));
            allOptions.addAll(options);
            processRunner.runEngine("model-default2", allOptions, null, workingDirectory, progress);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

    /**
     * Same arguments as generateFolder but sent to the generate-folder2 verb; failures receive the
     * apply-to-target code.
     */
    public void generateFolderV2(Path modelPath, Path outputFolder, Path workingDirectory, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(modelPath.toString(), outputFolder.toString()));
            processRunner.runEngine("generate-folder2", allOptions, null, workingDirectory, progress);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_APPLY_TO_TARGET_FAILED);
        }
    }

    /**
     * Requests "zip" output and returns nothing, so whatever the engine writes to stdout is
     * discarded.
     */
    public void compareV2(RGCompareRequestV2 request, ProgressLogger progress) {
        try {
            processRunner.runEngine("compare2", request.toArgs(), null, request.workingDirectory(), progress, "zip");
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_COMPARISON_FAILED);
        }
    }

    public RGComparePatch generatePatch2(RGCompareGenerateRequestV2 request, ProgressLogger progress) {
        // Engine failures are not caught here, so an RGCompareException keeps its own code.
        var result = processRunner.runEngine("generate-patch2", request.options(), request.toStdIn(), request.workingDirectory(),  progress);
        try {
            return objectMapper.readValue(result, RGComparePatch.class).withPatchJson(result);
        } catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        }
    }

    public RGCompareGenerateScriptResult generateScriptV2(RGCompareGenerateRequestV2 request, ProgressLogger progress) {
        // Same flow as generateScript, but the options and stdin come from a V2 request.
        String json = processRunner.runEngine("generate-script2", request.options(), request.toStdIn(), request.workingDirectory(), progress);
        try {
            return objectMapper.readValue(json, RGCompareGenerateScriptResult.class);
        } catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        }
    }

    public List<RGCompareDifference> diffTextV2(RGCompareGenerateRequestV2 request, ProgressLogger progress) {
        try {
            // Passes "zip" as the output format, then parses standard output as a JSON array of
            // differences.
            var scriptJson = processRunner.runEngine("diff-text2", request.options(), request.toStdIn(), request.workingDirectory(), progress, "zip");
            return Arrays.asList(objectMapper.readValue(scriptJson, RGCompareDifference[].class));
        } catch (IOException e) {
            // Covers JSON parse failures of the engine output, since JsonProcessingException is an
            // IOException.
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_COMPARISON_FAILED);
        }
    }

}
