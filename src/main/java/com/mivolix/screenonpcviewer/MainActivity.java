/*
 * Supplies a MainFragment through SingleFragmentActivity's createFragment hook; Host launches this
 * activity first.
 */
package com.mivolix.screenonpcviewer;

import androidx.fragment.app.Fragment;

public class MainActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MainFragment();
    }
}
