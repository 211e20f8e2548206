// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.comparison.core.models;

public enum DifferenceType {
    ADD,
    DELETE,
    EDIT;

    public DifferenceType reverse() {
        return this == ADD ? DELETE : this == DELETE ? ADD : EDIT;
    }
}
