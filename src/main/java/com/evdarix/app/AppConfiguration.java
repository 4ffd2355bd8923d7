/*
 * Overrides BaseConfiguration's ojdTag with one fixed value for every release; everything else is
 * inherited.
 */
package com.evdarix.app;

import androidx.annotation.Nullable;

import com.evdarix.app.generated.BaseConfiguration;
import com.evdarix.lib.mlkc.model.KCIssueRelease;

public class AppConfiguration extends BaseConfiguration {

    @Nullable
    @Override
    public String ojdTag(KCIssueRelease release) {
        return "4984";
    }
}
