/*
 * Connection settings screen. Its view is filled from AppState: four address fields, the passcode,
 * the encryption flag and the session key. The apply button passes this fragment to
 * ActionClickListener kind 0, which reads the public fields back and saves them. Both the home
 * item and apply navigate up with FLAG_ACTIVITY_CLEAR_TOP.
 */
package app.remote;

import H.F_2;
import H.Q_2;
import common.WindowInsetsListener;
import config.ConnectionSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.WeakHashMap;

public class SettingsFragment extends Fragment {
  public ConnectionSettings prefs;
  public EditText ipAddress3Field;
  public EditText ipAddress2Field;
  public EditText ipAddress1Field;
  public EditText ipAddress0Field;
  public EditText passcodeField;
  public CheckBox encryptionBox;

  @Override
  public final void r(Bundle savedInstanceState) {
    super.r(savedInstanceState);
    String settingsTitle = h().getString(R.string.settings_title);
    d().setTitle(" ScreenOnPC Viewer " + settingsTitle);
    // ActionClickListener casts prefs.value to SharedPreferences when saving, so prefs must be
    // created here, before the view and its apply button exist.
    prefs = new ConnectionSettings(d(), 16);
  }

  @Override
  public final View t(LayoutInflater inflater, ViewGroup group) {
    View view = inflater.inflate(R.layout.fragment_settings, group, false);
    ipAddress3Field = (EditText) view.findViewById(R.id.ipAddress3Field);
    ipAddress2Field = (EditText) view.findViewById(R.id.ipAddress2Field);
    ipAddress1Field = (EditText) view.findViewById(R.id.ipAddress1Field);
    ipAddress0Field = (EditText) view.findViewById(R.id.ipAddress0Field);
    // The field numbers run opposite to the octets: ipAddress3Field shows ipPart1 and
    // ipAddress0Field shows ipPart4. The apply listener reads them back with the same pairing.
    ipAddress3Field.setText(AppState.ipPart1);
    ipAddress2Field.setText(AppState.ipPart2);
    ipAddress1Field.setText(AppState.ipPart3);
    ipAddress0Field.setText(AppState.ipPart4);
    passcodeField = (EditText) view.findViewById(R.id.editTextPasscode);
    passcodeField.setText(AppState.password);
    encryptionBox = (CheckBox) view.findViewById(R.id.enableEncryptionCheckBox);
    encryptionBox.setChecked(AppState.encryptionEnabled);
    EditText sessionKeyField = (EditText) view.findViewById(R.id.editTextSessionKey);
    // The session key is only shown from AppState; kind 0 of ActionClickListener saves the
    // address, passcode and encryption values.
    sessionKeyField.setText(AppState.sessionKey);
    Button applyButton = (Button) view.findViewById(R.id.applySettingsButton);
    applyButton.setOnClickListener(new ActionClickListener(0, this));
    return view;
  }

  @Override
  public final boolean v(MenuItem item) {
    switch (item.getItemId()) {
        case android.R.id.home:
        Intent upIntent = x.e_2.b(d());
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        d().navigateUpTo(upIntent);
        // Returning true marks the home item as handled; any other item returns false.
        return true;
    }
    return false;
  }

  @Override
  public final void y(View view) {
    View c = view.findViewById(R.id.fragment_settings);
    // Apply window insets to the view
    WindowInsetsListener l = new WindowInsetsListener(2);
    WeakHashMap viewMap = Q_2.a;
    F_2.u(c, l);
  }
}
