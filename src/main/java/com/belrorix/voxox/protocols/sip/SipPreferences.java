/*
 * Stores SIP account and server settings as flags and strings in a private SharedPreferences file
 * named by the caller. Each save or clear method opens an editor, writes its keys and commits
 * synchronously. The getters read back with false or empty-string defaults. saveAccount and
 * saveServerSettings both also write the same three fixed port strings through putServerPorts.
 */
package com.belrorix.voxox.protocols.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SipPreferences {
    SharedPreferences prefs;

    public SipPreferences(Context context, String cs) {
        prefs = context.getSharedPreferences(cs, Context.MODE_PRIVATE);
    }

    public void saveAccount(boolean active, String accountId) {
        Editor editor = prefs.edit();
        // This flag is only ever set to true here. A false active leaves an earlier true in place
        // until clearAccount runs.
        if (active) {
            editor.putBoolean("params_2012", true);
        }
        editor.putBoolean("params_2011", true);
        editor.putString("params_2005", accountId);

        putServerPorts(editor);

        editor.commit();
    }

    /**
     * Resets both flags but leaves the stored account id readable through getAccountName.
     */
    public void clearAccount() {
        Editor editor = prefs.edit();
        editor.putBoolean("params_2012", false);
        editor.putBoolean("params_2011", false);
        editor.commit();
    }

    public void setProvisioned() {
        Editor editor = prefs.edit();
        editor.putBoolean("params_2009", true);
        editor.commit();
    }

    /**
     * The saved flag and the three values go out in a single commit together with the port
     * strings.
     */
    public void saveServerSettings(String sipIP, String sipAlias, String sipPwd, String action) {
        Editor editor = prefs.edit();
        editor.putBoolean("params_2010", true);
        editor.putString("params_2006", sipIP);
        editor.putString("params_112", sipAlias);
        editor.putString("params_111", sipPwd);
        putServerPorts(editor);
        editor.commit();

    }

    /**
     * Clears only the saved flag; host, user and password stay readable.
     */
    public void clearServerSettings() {
        Editor editor = prefs.edit();
        editor.putBoolean("params_2010", false);
        editor.commit();
    }

    private void putServerPorts(final Editor editor) {
        editor.putString("params_2017", "3478");
        editor.putString("params_2018", "3478");
        editor.putString("params_2019", "5349");
    }

    public boolean isAccountSaved() {
        // true if all account details params saved
        return prefs.getBoolean("params_2011", false);
    }

    public boolean isSessionSaved() {
        return prefs.getBoolean("params_2012", false);
    }

    public boolean isServerSettingsSaved() {
        return prefs.getBoolean("params_2010", false);
    }

    public boolean isProvisioned() {
        return prefs.getBoolean("params_2009", false);
    }

    public void clearProvisioned() {
        Editor editor = prefs.edit();
        editor.putBoolean("params_2009", false);
        editor.commit();
    }

    /**
     * This getter and the three after it return an empty string when nothing was saved.
     */
    public String getAccountName() {
        return prefs.getString("params_2005", "");
    }

    public String getServerHost() {
        return prefs.getString("params_2006", "");
    }

    public String getSipUser() {
        return prefs.getString("params_112", "");
    }

    public String getSipPassword() {
        return prefs.getString("params_111", "");
    }

    public String getWildcard() {
        return "*";
    }
}
