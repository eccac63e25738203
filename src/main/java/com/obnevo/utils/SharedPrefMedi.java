/*
 * Keeps small string settings in the app's default SharedPreferences, each behind a save/get pair
 * bound to one fixed key. A single shared instance is handed out by getInstance. Every call looks
 * up the preferences again from the Context it is given and stores them in the field, so no
 * Context is held between calls. Getters return an empty string when the key was never saved,
 * which callers can read as "not set".
 */
package com.obnevo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefMedi {
    public static SharedPrefMedi instance = null;
    SharedPreferences sharedPreferences;
    /**
     * Creates the instance lazily on the first call and returns that same object after it is set.
     */
    public static SharedPrefMedi getInstance() {
        if (instance == null) {
            synchronized (SharedPrefMedi.class) {
                instance = new SharedPrefMedi();
            }
        }
        return instance;
    }

    public void saveCategory(Context context,String category) {
        // Uses the default preferences file for the Context's package, so these keys share one
        // file with any other code that uses the default preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Category",category);
        // commit writes to disk synchronously on the caller's thread and returns whether it
        // succeeded; that result is ignored here.
        editor.commit();
    }

    public String getCategory(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string comes back both for a never-saved key and for one saved as "", so the
        // two cases cannot be told apart.
        return  sharedPreferences.getString("Category", "");
    }

    public void saveImei(Context context,String imei) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saving null through putString removes the key, so the matching getter then returns "".
        editor.putString("Imei",imei);
        editor.commit();
    }

    public String getImei(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("Imei", "");
    }

    /**
     * "reg_code" and "REGISTRATION_ID" are separate keys, so saveRegcode and saveRegID never
     * overwrite each other.
     */
    public void saveRegcode(Context context,String reg_code) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("reg_code",reg_code);
        editor.commit();
    }

    public String getRegcode(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("reg_code", "");
    }

    public void saveQualification(Context context,String qualification) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("qualification",qualification);
        editor.commit();
    }

    public String getQualification(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("qualification", "");
    }

    public void saveEmail(Context context,String email) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email",email);
        editor.commit();
    }

    public String getEmail(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("email", "");
    }

    public void saveRegID(Context context,String regID) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("REGISTRATION_ID",regID);
        editor.commit();
    }

    public String getRegID(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("REGISTRATION_ID", "");
    }

    public void saveUpdate(Context context,String update) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UPDATE",update);
        editor.commit();
    }

    public String getUpdate(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("UPDATE", "");
    }

    public void saveBanner(Context context,String banner) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BANNER",banner);
        editor.commit();
    }

    public String getBanner(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("BANNER", "");
    }

    public void saveHome_Menu(Context context,String home_menu) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("home_menu",home_menu);
        editor.commit();
    }

    public String getHome_Menu(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPreferences.getString("home_menu", "");
    }
}
