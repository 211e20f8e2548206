/*
 * Lists a patch's created, deleted and modified files, read from the JSON keys Creations,
 * Deletions and Modifications.
 */
package org.flywaydb.compare.rg.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

@Data
@AllArgsConstructor
@NoArgsConstructor
public final class RGComparePatch {
    @JsonProperty("Creations")
    private List<RGComparePatchFile> creations;
    @JsonProperty("Deletions")
    private List<RGComparePatchFile> deletions;
    @JsonProperty("Modifications")
    private List<RGComparePatchFile> modifications;

    /**
     * Not read from JSON; withPatchJson returns a new copy holding the raw text and leaves this
     * instance unchanged.
     */
    @JsonIgnore
    @With
    private String patchJson;
}
