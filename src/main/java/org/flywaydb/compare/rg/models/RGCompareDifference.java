/*
 * One difference between source and target, read by Jackson from PascalCase keys, with the
 * object's SQL on either side.
 */
package org.flywaydb.compare.rg.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public final class RGCompareDifference {
    @JsonProperty("DifferenceId") private String differenceId;
    @JsonProperty("DifferenceType") private String differenceType;
    @JsonProperty("InSource") private RGCompareObjectWithSql inSource;
    @JsonProperty("InTarget") private RGCompareObjectWithSql inTarget;

    /**
     * Takes the type from the source side when it is present, else from the target side; when both
     * sides are null this throws NullPointerException.
     */
    @JsonIgnore
    public String getObjectType() {
        return inSource != null ? inSource.getObjectType() : inTarget.getObjectType();
    }
}
