/*
 * Supplies a ConfigFragment through the createFragment hook of SingleFragmentActivity.
 */
package com.mivolix.screenonpcviewer;

import androidx.fragment.app.Fragment;

public class ConfigActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ConfigFragment();
    }
}
