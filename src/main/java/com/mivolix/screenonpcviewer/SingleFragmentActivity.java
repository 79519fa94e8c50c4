/*
 * Base activity that hosts a single fragment in R.id.fragmentContainer, built by the subclass
 * through createFragment.
 */
package com.mivolix.screenonpcviewer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class SingleFragmentActivity extends AppCompatActivity
{
    private static final String TAG = "SingleFragmentActivity";

    /**
     * Called only when the container holds no fragment yet.
     */
    protected abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.fragmentContainer);

        // After a configuration change the fragment manager has already restored the fragment, so
        // creating one only when none is found avoids adding a second copy.
        if(currentFragment == null)
        {
            Fragment fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
