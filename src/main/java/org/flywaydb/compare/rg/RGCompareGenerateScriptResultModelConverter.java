/*
 * Turns the script result returned by the compare CLI into the core migration or deployment-script
 * model, pointing it at the given script location and carrying over each CLI warning.
 */
package org.flywaydb.compare.rg;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.flywaydb.compare.rg.models.RGCompareGenerateScriptResult;
import org.flywaydb.compare.rg.models.RGCompareGenerateScriptWarning;
import org.flywaydb.comparison.core.models.CompareWarning;
import org.flywaydb.comparison.core.models.GeneratedDeploymentScript;
import org.flywaydb.comparison.core.models.GeneratedMigration;

class RGCompareGenerateScriptResultModelConverter {
    static GeneratedMigration toGeneratedMigration(RGCompareGenerateScriptResult result, Path location) {
        // The second argument is passed as null and the third as an empty list; only the warnings
        // come from the result.
        return new GeneratedMigration(location.toString(),
                                      null, List.of(),
                                      Arrays.stream(result.warnings())
                                            .map(RGCompareGenerateScriptResultModelConverter::toApplyWarning)
                                            .toList());
    }

    static GeneratedDeploymentScript toGeneratedDeploymentScript(RGCompareGenerateScriptResult result, Path location) {
        return new GeneratedDeploymentScript(location.toString(),
                                             List.of(),
                                             Arrays.stream(result.warnings())
                                                   .map(RGCompareGenerateScriptResultModelConverter::toApplyWarning)
                                                   .toList());
    }

    private static CompareWarning toApplyWarning(RGCompareGenerateScriptWarning warning) {
        return new CompareWarning(
                CompareWarning.WarningType.WARNING,
                CompareWarning.WarningSeverity.HIGH,
                String.format("Line %d: [%s] %s", warning.lineNumber(), warning.id(), warning.text()));
    }
}
