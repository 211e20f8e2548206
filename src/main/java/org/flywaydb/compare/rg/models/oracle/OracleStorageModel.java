package org.flywaydb.compare.rg.models.oracle;

import lombok.Getter;
import lombok.Setter;

/**
 * Oracle storage flags. Every flag defaults to false, so no storage clause is compared until it is
 * set.
 */
@Getter
@Setter
public class OracleStorageModel {
    /**
     * These are boxed Booleans. Each starts false, but a setter accepts null, so a reader cannot
     * assume a non-null value.
     */
    private Boolean includeAllStorage = false;
    private Boolean includeStorageCompression = false;
    private Boolean includeStorageDeferredSegments = false;
    private Boolean includeStorageExtents = false;
    private Boolean includeStorageIlmPolicies = false;
    private Boolean includeStorageIniTrans = false;
    private Boolean includeStorageLobsAndVarrays = false;
    private Boolean includeStorageLogging = false;
    private Boolean includeStoragePartitioning = false;
    private Boolean includeStoragePctFree = false;
    private Boolean includeStorageTablespace = false;
}
