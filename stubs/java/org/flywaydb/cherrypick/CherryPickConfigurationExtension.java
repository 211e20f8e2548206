// Stand-in for the host (the migration tool that loads this plug-in): only what the plug-in calls.
package org.flywaydb.cherrypick;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions or descriptions that migrate is limited to; empty means all.
 */
public class CherryPickConfigurationExtension {
    private List<String> cherryPick = new ArrayList<>();

    public List<String> getCherryPick() {
        return cherryPick;
    }

    public void setCherryPick(List<String> cherryPick) {
        this.cherryPick = cherryPick;
    }

    public CherryPickConfigurationExtension copy() {
        CherryPickConfigurationExtension copy = new CherryPickConfigurationExtension();
        copy.setCherryPick(new ArrayList<>(cherryPick));
        return copy;
    }
}
