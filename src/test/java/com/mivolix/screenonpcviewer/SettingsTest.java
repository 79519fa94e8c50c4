package com.mivolix.screenonpcviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends ViewerCase {
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("parameterDetails", 0);
    }

    @Test
    public void okStoresTheSettingsAndTheNextStartLoadsThem() {
        viewer();
        host.menu("menu_item_setting");
        assertEquals("ScreenOnPC Viewer Setting", host.title());
        host.type("ip_address3_editText", "10");
        host.type("ip_address2_editText", "0");
        host.type("ip_address1_editText", "2");
        host.type("ip_address0_editText", "15");
        host.type("wifi_passcode_editText", "secret");
        host.click("setting_ok_button");
        host.pass(50);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("15", stored().getString("ipAddress0", null));
        assertEquals("secret", stored().getString("wifiPasscode", null));
        assertEquals("10", GlobalParameter.ipAddress3);

        host.close();
        // Overwriting the globals shows that the relaunch reloads 10 and secret from the stored
        // preferences.
        GlobalParameter.ipAddress3 = "192";
        GlobalParameter.wifi_passcode = "a1b2c3d4";
        viewer();
        assertEquals("10", GlobalParameter.ipAddress3);
        assertEquals("secret", GlobalParameter.wifi_passcode);
    }

    @Test
    public void upLeavesWithoutStoring() {
        viewer();
        host.menu("menu_item_setting");
        host.type("ip_address3_editText", "99");
        host.up();
        host.pass(50);
        assertTrue(host.top() instanceof MainActivity);
        // The typed 99 reached neither the global nor the store.
        assertEquals("127", GlobalParameter.ipAddress3);
        assertEquals("127", stored().getString("ipAddress3", null));
    }
}
