/*
 * Converts raw comparison differences into the core Difference model. The constructor builds a
 * lookup from raw object-type keys to readable names once, and convertDifference then maps the
 * difference kind, renames the object type through that lookup, and converts the source and target
 * sides. Object definitions are carried over only when the converter was built with
 * includeDefinitions set, otherwise they are left null.
 */
package org.flywaydb.compare.rg;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.flywaydb.compare.rg.models.RGCompareDifference;
import org.flywaydb.compare.rg.models.RGCompareObjectType;
import org.flywaydb.compare.rg.models.RGCompareObjectWithSql;
import org.flywaydb.comparison.core.models.Difference;
import org.flywaydb.comparison.core.models.DifferenceObject;
import org.flywaydb.comparison.core.models.DifferenceType;
import org.flywaydb.core.api.FlywayException;

class DifferenceConverter {

    private final Map<String, String> objectTypeLookup;
    private final boolean includeDefinitions;

    DifferenceConverter(Collection<RGCompareObjectType> objectTypes, boolean includeDefinitions) {
        // Collectors.toMap throws IllegalStateException when two object types share the same raw
        // key, so a duplicate in objectTypes fails construction.
        this.objectTypeLookup = objectTypes.stream().collect(Collectors.toMap(RGCompareObjectType::fromRgCompare, RGCompareObjectType::humanReadable));
        this.includeDefinitions = includeDefinitions;
    }

    Difference convertDifference(RGCompareDifference rgCompareDifference) {
        final String objectType = rgCompareDifference.getObjectType();
        // A raw type missing from the lookup is passed through unchanged, so unknown types still
        // appear, just without a readable name.
        return new Difference(rgCompareDifference.getDifferenceId(),
                              convertDifferenceType(rgCompareDifference),
                              objectTypeLookup.getOrDefault(objectType, objectType),
                              convertDifferenceObject(rgCompareDifference.getInSource()),
                              convertDifferenceObject(rgCompareDifference.getInTarget()));
    }

    private DifferenceType convertDifferenceType(RGCompareDifference rgCompareDifference) {
        final DifferenceType differenceType;
        // Matching is exact and case-sensitive: any other value, such as "onlyinsource", ends in a
        // FlywayException, and a null type throws NullPointerException from the string switch.
        switch (rgCompareDifference.getDifferenceType()) {
            case "OnlyInSource":
                differenceType = DifferenceType.ADD;
                break;
            case "OnlyInTarget":
                differenceType = DifferenceType.DELETE;
                break;
            case "Different":
                differenceType = DifferenceType.EDIT;
                break;
            default:
                throw new FlywayException("Unknown difference type: " + rgCompareDifference.getDifferenceType());
        }
        return differenceType;
    }

    private DifferenceObject convertDifferenceObject(RGCompareObjectWithSql object) {
        // A side given as null stays null; a present side keeps schema and name, and its
        // definition is copied only when includeDefinitions is true.
        return object != null ? new DifferenceObject(object.getSchema(), object.getName(), includeDefinitions ? object.getDefinition() : null) : null;
    }
}
