/*
 * Lists the paths of a patch's created, deleted and modified files, without their content.
 */
package org.flywaydb.compare.rg.models;

import java.util.List;

public record RGComparePatchSummary(List<RGComparePatchSummaryFile> creations,
                                    List<RGComparePatchSummaryFile> deletions,
                                    List<RGComparePatchSummaryFile> modifications) {}
