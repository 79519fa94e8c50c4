/*
 * Stores the four IP address parts and the Wi-Fi passcode as strings in a private
 * SharedPreferences file named parameterDetails. Each setter opens its own editor and commits at
 * once. Each getter falls back to the matching GlobalParameter static when its key is absent, so a
 * read before any save returns those defaults.
 */
package com.mivolix.screenonpcviewer;

import android.content.Context;
import android.content.SharedPreferences;

public class SOPCParameterLocalStore {

    public static final String SP_NAME = "parameterDetails";
    SharedPreferences parameterLocalDatabase;

    public SOPCParameterLocalStore(Context context){
        parameterLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // Set
    public void setIpAddress0(String ip_address0){
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("ipAddress0", ip_address0);
        // commit writes synchronously before returning, so a get right after this sees the new
        // value.
        spEditor.commit();
    }
    public void setIpAddress1(String ip_address1){
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("ipAddress1", ip_address1);
        spEditor.commit();
    }
    public void setIpAddress2(String ip_address2){
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("ipAddress2", ip_address2);
        spEditor.commit();
    }
    public void setIpAddress3(String ip_address3){
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("ipAddress3", ip_address3);
        spEditor.commit();
    }
    public void setWifiPasscode(String wifi_passcode){
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("wifiPasscode", wifi_passcode);
        spEditor.commit();
    }

    // Get
    public String getIpAddress0(){
        // The key strings in the getters must match those used by the setters, or reads will
        // always return the GlobalParameter default.
        return parameterLocalDatabase.getString("ipAddress0", GlobalParameter.ipAddress0);
    }
    public String getIpAddress1(){
        return parameterLocalDatabase.getString("ipAddress1", GlobalParameter.ipAddress1);
    }
    public String getIpAddress2(){
        return parameterLocalDatabase.getString("ipAddress2", GlobalParameter.ipAddress2);
    }
    public String getIpAddress3(){
        return parameterLocalDatabase.getString("ipAddress3", GlobalParameter.ipAddress3);
    }
    public String getWifiPasscode(){
        return parameterLocalDatabase.getString("wifiPasscode", GlobalParameter.wifi_passcode);
    }

}
