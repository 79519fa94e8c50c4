/*
 * Base activity that applies the stored UI language before the context is attached, then hosts one
 * fragment in R.id.fragment_container. attachBaseContext reads UiLanguageIndex from the
 * "parameterDetails" preferences and uses it to index AppState.languageCodes and countryCodes.
 * onCreate adds the fragment from createFragment() only when the container is empty, so after
 * recreation the restored fragment is kept. The add is committed by setting the BackStackRecord
 * and FragmentManager fields directly.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.LogWriter;
import androidx.fragment.app.o_2;

import java.io.PrintWriter;
import java.util.Locale;

public abstract class BaseActivity extends i.i_2 {
  public BaseActivity() {
    super();
    X.e_2 registry = (X.e_2) this.e.c;
    registry.e("androidx:appcompat", new X.a_2(this));
    h(new i.h_2(this));
  }

  @Override
  public final void attachBaseContext(Context base) {
    SharedPreferences settings = base.getSharedPreferences("parameterDetails", Context.MODE_PRIVATE);
    // The stored index, default 0, picks the same position in both code arrays, so the two arrays
    // must match in length and order. An index past their end throws
    // ArrayIndexOutOfBoundsException here.
    int storedLanguageIndex = settings.getInt("UiLanguageIndex",0);
    AppState.languageIndex = storedLanguageIndex;
    final String languageCode = AppState.languageCodes[storedLanguageIndex];
    final String countryCode = AppState.countryCodes[storedLanguageIndex];
    boolean isAutoLanguage = (languageCode == "automatic");
    if (!isAutoLanguage) {
      // A pair such as "fr" and "FR" becomes the fr_FR locale, which is also made the JVM default.
      final Locale newLocale = new Locale(languageCode, countryCode);
      Locale.setDefault(newLocale);
      // From API 24 the locale goes into a new configuration context that is passed to super.
      // Older versions change the configuration of the existing Resources in place.
      if (Build.VERSION.SDK_INT >= 24) {
        Configuration config = base.getResources().getConfiguration();
        config.setLocale(newLocale);
        base = base.createConfigurationContext(config);
      } else {
        Resources res = base.getResources();
        Configuration config = res.getConfiguration();
        config.locale = newLocale; // Use the locale constructed from the give language code string..
        res.updateConfiguration(config, res.getDisplayMetrics());
      }
    }
    // super receives the context chosen above, so resources loaded later resolve in the selected
    // language.
    super.attachBaseContext(base);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment);
    FragmentManager fm = ((o_2) r.b).B;
    int layoutResId = R.id.fragment_container;
    Fragment fragment = fm.z(layoutResId);
    // Only a null result for the container id creates and adds a fragment; otherwise the fragment
    // already there is kept.
    if (fragment == null) {
      fragment = createFragment();
      BackStackRecord transaction = new BackStackRecord(fm);
      String tag = null;
      transaction.b(layoutResId, fragment, tag);
      // Commit the transaction
      if (transaction.q) {
        throw new IllegalStateException("commit already called");
      }
      if (FragmentManager.E(2)) {
        Log.v("FragmentManager", "Commit: " + transaction);
        LogWriter logWriter = new LogWriter();
        PrintWriter writer = new PrintWriter(logWriter);
        transaction.c("  ", writer, true);
        writer.close();
      }
      // Once q is set, a second commit of this transaction throws at the check above.
      transaction.q = true;
      if (transaction.g) {
        transaction.r = transaction.p.i.getAndIncrement();
      } else {
        transaction.r = -1;
      }
      FragmentManager manager = transaction.p;
      if (manager.t == null) {
        if (manager.G) {
          throw new IllegalStateException("FragmentManager has been destroyed");
        }
        throw new IllegalStateException("FragmentManager has not been attached to a host.");
      }
      // The transaction is refused when the manager has no host, has been destroyed, or has
      // already saved its state. Otherwise it is queued while holding the lock on manager.a.
      if (manager.E || manager.F) {
        throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
      }
      synchronized (manager.a) {
        if (manager.t == null) {
          throw new IllegalStateException("Activity has been destroyed");
        }
        manager.a.add(transaction);
        manager.Q();
      }
    }
  }

  /**
   * Called only when the container holds no fragment; each call should return a new instance.
   */
  public abstract Fragment createFragment();
}
