/*
 * Drives an external compare engine by handing a subcommand name, positional arguments, an
 * optional stdin payload, a working directory and a progress logger to one runEngine call on the
 * shared process runner. Each method then parses the returned JSON text into model objects with
 * the shared ObjectMapper, writes the text verbatim to a file, or ignores it. Failures become
 * FlywayException values carrying a CompareErrorCode, or engine exceptions are rethrown through
 * replaceDefaultCode with a code chosen for each command. The runner and the mapper are built once
 * in the constructor and reused by subclasses.
 */
package org.flywaydb.compare.rg.utils.cli;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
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
import org.flywaydb.core.api.configuration.Configuration;

public class RGCompareCli {

    /**
     * Built from the configuration and shared by every command method here and in subclasses; it
     * is the only route to the engine.
     */
    final RGCompareProcessRunner processRunner;
    /**
     * One mapper serves both directions: it serializes stdin payloads and parses engine output.
     */
    final ObjectMapper objectMapper;

    /**
     * Package-private, so code outside this package gets instances through the factory
     * implementations.
     */
    RGCompareCli(Configuration config) {
        this.processRunner = new RGCompareProcessRunner(config);
        this.objectMapper = new ObjectMapper();
        // Null fields are left out of serialized JSON, so a StdinJsonModel with null
        // staticDataTables produces only the username and password keys.
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Removes Jackson's default cap on the length of a single string token, so very long
        // string values in engine output are not rejected while parsing.
        this.objectMapper.getFactory()
            .setStreamReadConstraints(StreamReadConstraints.builder()
                .maxStringLength(Integer.MAX_VALUE)
                .build()
            );
    }

    public String version() {
        // Runs with no stdin and no working directory, and with an empty progress logger, because
        // only the returned JSON is used.
        var json = processRunner.runEngine("version", List.of(), null, null, new ProgressLoggerEmpty());
        try {
            var node = objectMapper.readTree(json);
            // A missing versionNumber key makes get return null, and the Optional turns that into
            // a FlywayException rather than a NullPointerException; for example
            // {"versionNumber":"1.2.3"} yields "1.2.3".
            return  Optional.ofNullable(node.get("versionNumber"))
             .map(JsonNode::asText)
             .orElseThrow(() -> new FlywayException("The JSON response is missing the 'versionNumber' field."));
        } catch (JsonProcessingException e) {
            // Malformed JSON is wrapped here without a CompareErrorCode.
            throw new FlywayException(e);
        }
    }

    public void modelLive(String jdbcUrl, String user, String password, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            // Credentials are handed to the engine on stdin rather than on the command line
            var allOptions = new ArrayList<>(List.of(jdbcUrl, "--credentials-via-stdin"));
            // Caller options come after the two fixed arguments, so the positional order is URL,
            // stdin flag, then options.
            allOptions.addAll(options);
            // Serializes to a username and password object; the null table list is dropped by the
            // NON_NULL setting, and any serialization error is an IOException caught below.
            var request = objectMapper.writeValueAsString(new StdinJsonModel(user, password, null));
            var json = processRunner.runEngine("model-live", allOptions, request, workingDirectory, progress);
            // Writes the engine's JSON output as UTF-8, creating outFile or truncating an existing
            // one.
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            // Covers both payload serialization and the file write; only the message is kept, not
            // the cause.
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
        catch (RGCompareException e) {
            // Engine failures while modelling are rethrown through replaceDefaultCode with
            // COMPARISON_REGISTRATION_FAILED.
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    public void modelFolder(Path folder, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            // Unlike modelLive, nothing goes to stdin; the folder path is the first positional
            // argument.
            var allOptions = new ArrayList<>(List.of(folder.toString()));
            allOptions.addAll(options);
            var json = processRunner.runEngine("model-folder", allOptions, null, workingDirectory, progress);
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    public void modelDefault(RGCompareEngineName engineName, Collection<String> options, Path workingDirectory, Path outFile, ProgressLogger progress) {
        try {
            // The engine is identified by its subprotocol string, passed as the first argument.
            var allOptions = new ArrayList<>(List.of(engineName.subprotocol()));
            allOptions.addAll(options);
            var json = processRunner.runEngine("model-default", allOptions, null, workingDirectory, progress);
            Files.writeString(outFile, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_ARTIFACT_SERIALIZE_FAILED);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_REGISTRATION_FAILED);
        }
    }

    public void generateFolder(Path modelPath, Path outputFolder, Path workingDirectory, ProgressLogger progress) {
        try {
            var allOptions = new ArrayList<>(List.of(modelPath.toString(), outputFolder.toString()));
            // The returned text is not used; only success or an exception matters here.
            processRunner.runEngine("generate-folder", allOptions, null, workingDirectory, progress);
        }
        catch (RGCompareException e) {
            // Failures in this step are classed as apply-to-target failures rather than
            // registration failures.
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_APPLY_TO_TARGET_FAILED);
        }
    }

    public List<RGCompareDifference> compare(RGCompareRequest request, ProgressLogger progress) {
        try {
            // Both the arguments and the working directory come from the request.
            var json = processRunner.runEngine("compare", request.toArgs(), null, request.workingDirectory(), progress);
            // Arrays.asList returns a fixed-size list backed by the parsed array, so callers
            // cannot add or remove entries; an empty JSON array gives an empty list.
            return Arrays.asList(objectMapper.readValue(json, RGCompareDifference[].class));
        }
        catch (IOException e) {
            // Parse errors get COMPARISON_FAULT, while engine errors in the next branch get
            // COMPARISON_MAPPING_FAILED.
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_FAULT);
        }
        catch (RGCompareException e) {
            throw e.replaceDefaultCode(CompareErrorCode.COMPARISON_MAPPING_FAILED);
        }
    }

    public RGComparePatch generatePatch(RGCompareGenerateRequest request, ProgressLogger progress) {
        // runEngine sits outside the try, so engine exceptions propagate with no code replacement;
        // only parsing is wrapped.
        var json = processRunner.runEngine("generate-patch", request.options(), request.toStdIn(), request.workingDirectory(), progress);
        try {
            // The raw engine JSON is attached to the parsed patch through withPatchJson, so the
            // patch keeps both the typed fields and the original text.
            return objectMapper.readValue(json, RGComparePatch.class)
                .withPatchJson(json);
        }
        catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_FAULT);
        }
    }

    public RGCompareGenerateScriptResult generateScript(RGCompareGenerateRequest request, ProgressLogger progress) {
        // Same command shape as generatePatch, but the raw JSON is not kept on the result.
        var json = processRunner.runEngine("generate-script", request.options(), request.toStdIn(), request.workingDirectory(), progress);
        try {
            return objectMapper.readValue(json, RGCompareGenerateScriptResult.class);
        }
        catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_FAULT);
        }
    }

    public void applyPatch(Path pathToTargetFolder, Path pathToPatchFile, Path workingDirectory, ProgressLogger progress) {
        // Neither the output is parsed nor are exceptions translated; engine errors reach the
        // caller as thrown.
        processRunner.runEngine("apply-patch", List.of(pathToTargetFolder.toString(), pathToPatchFile.toString()), null, workingDirectory, progress);
    }

    public List<RGCompareEngineName> listEngines() {
        try {
            var json = processRunner.runEngine("list-engines", List.of(), null, null, new ProgressLoggerEmpty());
            return Arrays.asList(objectMapper.readValue(json, RGCompareEngineName[].class));
        }
        catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_FAULT);
        }
    }

    public RGCompareEngineData getMetadata(RGCompareEngineName engineName) {
        try {
            // Metadata is requested for one engine at a time, by its subprotocol string.
            var json = processRunner.runEngine("get-metadata", List.of(engineName.subprotocol()), null, null, new ProgressLoggerEmpty());
            var metadata = objectMapper.readValue(json, RGCompareEngineMetadataJson.class);
            // Produces one RGCompareObjectType per JSON entry, in the same order, keeping the code
            // and the sentence-case label.
            var objectTypes = metadata.objectTypes().stream()
                .map(x -> new RGCompareObjectType(x.code(), x.inSentenceCase()))
                .toList();
            // Collects the codes of entries flagged as schemas into a set, so duplicate codes
            // collapse; for example, entries table, view and schema with only schema flagged give
            // {"schema"}.
            var schemaCodes = metadata.objectTypes().stream()
                .filter(RGCompareObjectTypeJson::isSchema)
                .map(RGCompareObjectTypeJson::code)
                .collect(Collectors.toSet());
            // True when any supported option has the code "omit-schema-names"; an empty option
            // list gives false.
            boolean omitSchemaNames = metadata.supportedOptions().stream()
                .anyMatch(x -> "omit-schema-names".equals(x.code()));
                return new RGCompareEngineData(engineName, true, metadata.supportedCommands(), objectTypes, schemaCodes, omitSchemaNames);
        }
        catch (JsonProcessingException e) {
            throw new FlywayException(e.getMessage(), CompareErrorCode.COMPARISON_FAULT);
        }
    }

    /**
     * Stdin payload for commands that take credentials or static-data tables; the component names
     * become the JSON keys.
     */
    record StdinJsonModel(String username, String password,
                                  Collection<StdinJsonStaticDataTableModel> staticDataTables
    ) { }
    /**
     * One static-data table entry for the stdin payload: its table and schema names plus a
     * collection of excluded column names.
     */
    record StdinJsonStaticDataTableModel(String table, String schema, Collection<String> excludedColumns) { }
}
