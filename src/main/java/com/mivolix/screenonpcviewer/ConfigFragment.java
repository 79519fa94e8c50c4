/*
 * Edits the server address, kept as four separate text parts, and the Wi-Fi passcode. onCreate
 * opens the SOPCParameterLocalStore, and onCreateView fills the fields from GlobalParameter. The
 * OK button copies the edited text back into GlobalParameter, then into the store, and returns to
 * the parent activity. The toolbar Up arrow returns the same way without saving anything.
 */
package com.mivolix.screenonpcviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

public class ConfigFragment extends Fragment{

    private static final String TAG = "EkiEki ConfigFragment";

    /**
     * Created in onCreate, which runs before onCreateView, so it is ready by the time the OK
     * listener can fire.
     */
    SOPCParameterLocalStore mSOPCParameterLocalStore;

    private EditText mIPAddress3EditText;
    private EditText mIPAddress2EditText;
    private EditText mIPAddress1EditText;
    private EditText mIPAddress0EditText;
    private EditText mWifiPasscodeField;
    private Button mOKButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(" ScreenOnPC Viewer Setting");

        mSOPCParameterLocalStore = new SOPCParameterLocalStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_config, container, false);

        mIPAddress3EditText = v.findViewById(R.id.ip_address3_editText);
        mIPAddress2EditText = v.findViewById(R.id.ip_address2_editText);
        mIPAddress1EditText = v.findViewById(R.id.ip_address1_editText);
        mIPAddress0EditText = v.findViewById(R.id.ip_address0_editText);

        // The fields start from the in-memory GlobalParameter values, not from the store, so they
        // show whatever GlobalParameter currently holds.
        mIPAddress3EditText.setText(GlobalParameter.ipAddress3);
        mIPAddress2EditText.setText(GlobalParameter.ipAddress2);
        mIPAddress1EditText.setText(GlobalParameter.ipAddress1);
        mIPAddress0EditText.setText(GlobalParameter.ipAddress0);

        mWifiPasscodeField = v.findViewById(R.id.wifi_passcode_editText);
        mWifiPasscodeField.setText(GlobalParameter.wifi_passcode);


        mOKButton = v.findViewById(R.id.setting_ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Text is copied as typed, empty fields included. GlobalParameter is updated
                 // first because the store calls below read their values from it.
                 GlobalParameter.ipAddress3 = mIPAddress3EditText.getText().toString();
                 GlobalParameter.ipAddress2 = mIPAddress2EditText.getText().toString();
                 GlobalParameter.ipAddress1 = mIPAddress1EditText.getText().toString();
                 GlobalParameter.ipAddress0 = mIPAddress0EditText.getText().toString();
                 GlobalParameter.wifi_passcode = mWifiPasscodeField.getText().toString();

                 mSOPCParameterLocalStore.setIpAddress3(GlobalParameter.ipAddress3);
                 mSOPCParameterLocalStore.setIpAddress2(GlobalParameter.ipAddress2);
                 mSOPCParameterLocalStore.setIpAddress1(GlobalParameter.ipAddress1);
                 mSOPCParameterLocalStore.setIpAddress0(GlobalParameter.ipAddress0);
                 mSOPCParameterLocalStore.setWifiPasscode(GlobalParameter.wifi_passcode);

                // go back to : Jump back to the Activity indicated by the hierarchical parent of the current activity
                Intent i = NavUtils.getParentActivityIntent(getActivity());
                // With CLEAR_TOP, an existing parent instance in the task comes to the front and
                // the activities above it are finished, instead of a new copy being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(getActivity(),i);
            }
        });

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the Up arrow in the app bar. Edits that were not confirmed with
            // OK are dropped here.
            case android.R.id.home:
                // Jump back to the Activity indicated by the hierarchical parent of the current activity
                Intent i = NavUtils.getParentActivityIntent(getActivity());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(getActivity(),i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
