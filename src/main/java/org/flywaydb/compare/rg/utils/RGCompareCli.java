/*
 * Runs the external comparison engine through RGCompareProcessRunner, with one engine verb per
 * public method. Each method builds a positional argument list and, where needed, JSON for
 * standard input. It then either writes the engine's standard output to a file or parses it with
 * the shared ObjectMapper into model types. The model, generate-folder and compare methods replace
 * the default code of an RGCompareException with one for their operation, and the other methods
 * let it propagate unchanged. IO and JSON failures are wrapped in FlywayException.
 */
package org.flywaydb.compare.rg.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.flywaydb.compare.rg.exception.RGCompareException;
import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareEngineData;
import org.flywaydb.compare.rg.models.RGCompareEngineName;
import org.flywaydb.compare.rg.models.RGCompareGenerateScriptResult;
import org.flywaydb.compare.rg.models.RGCompareObjectType;
import org.flywaydb.compare.rg.models.RGComparePatch;
import org.flywaydb.compare.rg.models.json.RGCompareEngineMetadataJson;
import org.flywaydb.compare.rg.models.json.RGCompareObjectTypeJson;
import org.flywaydb.compare.rg.requests.RGCompareGenerateRequest;
import org.flywaydb.compare.rg.requests.RGCompareRequest;
import org.flywaydb.comparison.core.CompareErrorCode;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.ProgressLoggerEmpty;
import org.flywaydb.core.api.FlywayException;

/**
 * Wrapper around the RGCompare command line engine.
 */
public class RGCompareCli {

    /**
     * Runs the engine binary and returns its standard output as a string; protected so
     * RGCompareCliV2 reuses the same runner.
     */
    protected final RGCompareProcessRunner processRunner;

    /**
     * Shared by every parse and serialize call in this class and in RGCompareCliV2, so the
     * settings below apply to all engine traffic.
     */
    protected final ObjectMapper objectMapper;

    public RGCompareCli() {
        this.processRunner = new RGCompareProcessRunner();

        this.objectMapper = new ObjectMapper();
        // Null fields are left out of written JSON; for example modelLive passes null static data
        // tables, so that key never reaches the engine's stdin.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Raises Jackson's string length limit to Integer.MAX_VALUE, so a very long string value
        // in engine output does not fail parsing at the default limit.
        objectMapper.getFactory().setStreamReadConstraints(
            StreamReadConstraints.builder().maxStringLength(Integer.MAX_VALUE).build());
    }

    /**
     * The JDBC URL comes first, then the stdin credentials flag, then the caller's options; user
     * and password travel only in the stdin JSON, never in the argument list.
     */
    public void modelLive(String jdbcUrl, String user, String password, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(jdbcUrl, "--credentials-via-stdin"));
            allOptions.addAll(options);
            // Serializes to just username and password, because the null table collection is
            // dropped by the NON_NULL setting.
            String request = objectMapper.writeValueAsString(new StdinJsonModel(user, password, null));
            String json = processRunner.runEngine("model-live", allOptions, request, workingDirectory, progress);
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Catches both JSON serialization failures (JsonProcessingException is an IOException)
            // and the failure to write outFile.
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_ARTIFACT_SERIALIZE_FAILED);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

    /**
     * Models a folder of scripts: the folder path is the first positional argument, no stdin is
     * sent, and the engine output is written verbatim to outFile.
     */
    public void modelFolder(Path folder, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(folder.toString()));
            allOptions.addAll(options);
            String json = processRunner.runEngine("model-folder", allOptions, null, workingDirectory, progress);
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_ARTIFACT_SERIALIZE_FAILED);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

    /**
     * Asks the engine for a default model of the given engine, identified by its subprotocol
     * string as the first argument.
     */
    public void modelDefault(RGCompareEngineName engineName, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(engineName.subprotocol()));
            allOptions.addAll(options);
            String json = processRunner.runEngine("model-default", allOptions, null, workingDirectory, progress);
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_ARTIFACT_SERIALIZE_FAILED);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_REGISTRATION_FAILED);
        }
    }

    /**
     * The model path and output folder are the only arguments; the engine's standard output is
     * ignored.
     */
    public void generateFolder(Path modelPath, Path outputFolder, Path workingDirectory, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(modelPath.toString(), outputFolder.toString()));
            processRunner.runEngine("generate-folder", allOptions, null, workingDirectory, progress);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_APPLY_TO_TARGET_FAILED);
        }
    }

    /**
     * Builds arguments from the request and runs in the request's working directory, then reads
     * the output as a JSON array; Arrays.asList returns a fixed-size list backed by that array.
     */
    public List<RGCompareDifference> compare(RGCompareRequest request, ProgressLogger progress) {
        try {
            var scriptJson = processRunner.runEngine("compare", request.toArgs(), null, request.workingDirectory(), progress);
            return Arrays.asList(objectMapper.readValue(scriptJson, RGCompareDifference[].class));
        } catch (IOException e) {
            // Reached when the engine output is not a valid JSON array of differences.
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        } catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.PLUGIN_COMPARE_COMPARISON_FAILED);
        }
    }

    public RGComparePatch generatePatch(RGCompareGenerateRequest request, ProgressLogger progress) {
        // Called outside the try block, so an RGCompareException from the engine keeps its own
        // code instead of receiving a comparison default.
        var patchJson = processRunner.runEngine("generate-patch", request.options(), request.toStdIn(), request.workingDirectory(),  progress);
        try {
            // The parsed patch also keeps the raw JSON text it came from, through withPatchJson.
            return objectMapper.readValue(patchJson, RGComparePatch.class).withPatchJson(patchJson);
        } catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        }
    }

    public RGCompareGenerateScriptResult generateScript(RGCompareGenerateRequest request, ProgressLogger progress) {
        // The request supplies both the options and the stdin payload; engine errors propagate
        // unchanged, as in generatePatch.
        String json = processRunner.runEngine("generate-script", request.options(), request.toStdIn(), request.workingDirectory(), progress);
        try {
            return objectMapper.readValue(json, RGCompareGenerateScriptResult.class);
        } catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        }
    }

    public void applyPatch(Path pathToTargetFolder, Path pathToPatchFile, Path workingDirectory, ProgressLogger progress) {
        // Target folder, then patch file, as positional arguments; output is discarded and no
        // exception is translated.
        processRunner.runEngine("apply-patch", List.of(pathToTargetFolder.toString(), pathToPatchFile.toString()), null, workingDirectory, progress);
    }

    public List<RGCompareEngineName> listEngines() {
        try {
            // No working directory is passed and progress goes to a logger that discards it.
            String json = processRunner.runEngine("list-engines", List.of(), null, null, new ProgressLoggerEmpty());
            return Arrays.asList(objectMapper.readValue(json, RGCompareEngineName[].class));
        } catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        }
    }

    public RGCompareEngineData getMetadata(RGCompareEngineName engineName) {
        try {
            // The engine is named by its subprotocol, the same identifier modelDefault passes.
            var json = processRunner.runEngine("get-metadata", List.of(engineName.subprotocol()), null, null, new ProgressLoggerEmpty());
            var metadata = objectMapper.readValue(json, RGCompareEngineMetadataJson.class);
            // Keeps each object type's code and sentence-case display name, in the engine's order.
            var objectTypes = metadata.objectTypes().stream()
                                      .map(objectTypeJson -> new RGCompareObjectType(objectTypeJson.code(),
                                                                                     objectTypeJson.inSentenceCase()))
                                      .toList();
            // Codes of the object types the engine flags as schemas; collecting into a Set
            // collapses duplicate codes.
            Set<String> schemaCodes = metadata.objectTypes()
                                              .stream()
                                              .filter(RGCompareObjectTypeJson::isSchema)
                                              .map(RGCompareObjectTypeJson::code)
                                              .collect(Collectors.toSet());
            // True only when the engine lists a supported option whose code is exactly
            // "omit-schema-names".
            var omitSchemaNames = metadata.supportedOptions().stream().anyMatch(x -> "omit-schema-names".equals(x.code()));
            return new RGCompareEngineData(engineName, true, metadata.supportedCommands(), objectTypes, schemaCodes,
                                           omitSchemaNames);
        } catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.PLUGIN_COMPARE_INTERNAL_ERROR);
        }
    }

    /**
     * Shape of the stdin JSON; with NON_NULL a credentials-only request serializes as
     * {"username":"u","password":"p"}.
     */
    protected record StdinJsonModel(
            String username,
            String password,
            Collection<StdinJsonStaticDataTableModel> staticDataTables) {}

    /**
     * One static data table entry inside the stdin JSON: table, schema and the columns to exclude.
     */
    protected record StdinJsonStaticDataTableModel(String table,
                                                   String schema,
                                                   Collection<String> excludedColumns) {}
}
