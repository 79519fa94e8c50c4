/*
 * Supplies a FileMultiChooseFragment as the fragment that SingleFragmentActivity's createFragment
 * hook asks for.
 */
package com.mivolix.screenonpcviewer;

import androidx.fragment.app.Fragment;

public class FileMultiChooseActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new FileMultiChooseFragment();
    }
}
