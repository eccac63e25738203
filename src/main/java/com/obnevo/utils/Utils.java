/*
 * Groups app-wide helpers for the screens: server endpoints and preference keys, cached screen
 * size, navigation drawer setup, a custom action bar, email checking and an update prompt. Drawer
 * items come from a JSON array string; the parsed array and its adapter sit in static fields, so
 * the last addDrawerItems call decides what every item click opens. setActionBar sizes the drawer
 * from scrWidth, so getDimensions has to run first, or the drawer gets width 0. updateAPk compares
 * a server version string with the installed versionName and, if the server one is newer, shows a
 * dialog that sends the user to the store page or closes the activity.
 */
package com.obnevo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.obnevo.traumaupdates.CategoryAbstracts;
import co.obnevo.traumaupdates.CustomActionBarActivity;
import co.obnevo.traumaupdates.R;
import co.obnevo.traumaupdates.SettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String  SERVER_URL="https://www.api-host.example/device_register_alemorthotrauma.php";
    public static final String  RESPONSE_SERVER_URL="https://www.api-host.example/mobileapi.php";
    public static final String  REQUEST_SERVER_URL="https://www.api-host.example/mobileapi_profile.php";
    public static final String  UPDATE_URL="https://www.api-host.example/assets/check_version.php?type=android&field_application=Orthotrauma";

    /**
     * Shorter and longer screen sides in pixels, set by getDimensions. They stay 0.0 until it is
     * called.
     */
    public static double scrWidth;
    public static double scrHeight;

    public static String PREF_KEY = "uromedicapreference";
    public static String PREF_ISPUSH_ENABLED = "push_enabled";

    /**
     * Last drawer array parsed by addDrawerItems. Item clicks index into it, so it must line up
     * with the adapter rows.
     */
    public static JSONArray jsonarraydrawer;

    public static String FIELD_APPLICATION = "field_application";
    public static String FIELD_APPLICATION_VALUE = "Orthotrauma";

    public static final String TERMSCONDITION_URL="http://www.api-host.example/assets/disclaimer_Orthotrauma.html";

    public static final String MyPREFERENCES = "MyPrefs" ;

    private static NavDrawerListAdapter adapter;
    public static String selectedTab = "";

    /**
     * ver and force are fields because the dialog's button listener reads force after updateAPk
     * has returned.
     */
    String ver,force,maj;

    /**
     * Stores the shorter side as width whatever the orientation. A 1920x1080 landscape screen
     * gives scrWidth 1080 and scrHeight 1920, the same as in portrait.
     */
    public static void getDimensions(Context activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        if ( metrics.widthPixels < metrics.heightPixels ) {
            scrWidth = metrics.widthPixels;
            scrHeight = metrics.heightPixels;
        } else {
            scrWidth = metrics.heightPixels;
            scrHeight = metrics.widthPixels;
        }
    }

    public static void addListHeader(ActionBarActivity activity,ListView mDrawerList) {
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout headerChildLayout = new LinearLayout(activity);
        headerChildLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerChildLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Both children have width 0 with weights 0.6 and 0.1, so the row is shared 6:1 between
        // title and icon.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        headerChildLayout.setPadding(20, 15, 5, 15);

        TextView headerTv = new TextView(activity);
        headerTv.setText("Trauma Updates");
        headerTv.setTextColor(Color.parseColor("#000000"));
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        ImageView img = new ImageView(activity);
        // GONE, so the icon takes no room and the title fills the row.
        img.setVisibility(View.GONE);
        img.setBackgroundResource(R.drawable.app_icon);

        headerChildLayout.addView(headerTv, lp);
        headerChildLayout.addView(img, lp1);
        headerLayout.addView(headerChildLayout);
        mDrawerList.addHeaderView(headerLayout);
    }

    /**
     * Builds a grey header row with a title and a settings icon and adds it to the drawer list.
     * Tapping anywhere on the row opens SettingActivity.
     */
    @SuppressLint("RtlHardcoded")
    public static void addListHeaderSetting(final ActionBarActivity activity,ListView mDrawerList) {
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(Color.parseColor("#808080"));
        LinearLayout headerChildLayout = new LinearLayout(activity);
        headerChildLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerChildLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
        lp.gravity = Gravity.RIGHT;
        lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        headerChildLayout.setPadding(20, 10, 5, 10);

        TextView headerTv = new TextView(activity);
        headerTv.setText("Settings");
        headerTv.setTextColor(Color.parseColor("#000000"));
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        ImageView img = new ImageView(activity);
        img.setBackgroundResource(R.drawable.setting);

        headerChildLayout.addView(headerTv, lp);
        headerChildLayout.addView(img, lp1);
        headerLayout.addView(headerChildLayout);
        mDrawerList.addHeaderView(headerLayout);
        // The listener sits on the header layout itself, so the tap is handled by the view and not
        // through the list's item click.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_setting=new Intent(activity,SettingActivity.class);
                activity.startActivity(intent_setting);
            }
        });
    }

    /**
     * Puts the drawer on the right edge, swaps the action bar's title, logo and home icon for an
     * inflated custom view, and makes the img_menu view toggle the drawer. Unlike the other
     * helpers it is an instance method.
     */
    @SuppressLint("RtlHardcoded")
    public void setActionBar(CustomActionBarActivity activity){

        try {
            ListView mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);
            // The drawer takes 5/7 of the shorter screen side, so a scrWidth of 1080 gives (int)
            // 771.43 = 771 px.
            android.support.v4.widget.DrawerLayout.LayoutParams drawerListLp = new android.support.v4.widget.DrawerLayout.LayoutParams((int) (5 * scrWidth / 7),
                    android.support.v4.widget.DrawerLayout.LayoutParams.MATCH_PARENT);
            // RIGHT here must match the Gravity.RIGHT used in isDrawerOpen, openDrawer and
            // closeDrawer below.
            drawerListLp.gravity = Gravity.RIGHT;
            mDrawerList.setLayoutParams(drawerListLp);
            activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            // The custom view fills the whole action bar.
            View cView = activity.getLayoutInflater().inflate(R.layout.action_bar, null);
            activity.getSupportActionBar().setCustomView(cView, layoutParams);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
            activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            final DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            final TextView linear_menu = (TextView) activity.findViewById(R.id.img_menu);
            // img_menu is looked up after setCustomView, so it can come from the inflated bar or
            // the activity layout.
            linear_menu.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RtlHardcoded")
                @Override
                public void onClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        Log.e("clicked","clicked");
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        Log.e("11clicked","11clicked");
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }

                }
            });
        } catch (Exception e) {
            // Any failure, such as a view id missing from the layout, is printed and the steps
            // after it are skipped, leaving the bar partly set up.
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array string whose items each hold "subcategory", "category" and "menuname".
     * The header is added before parsing, so bad JSON still leaves a header with no adapter behind
     * it.
     */
    @SuppressLint("RtlHardcoded")
    public static void addDrawerItems(final ActionBarActivity activity, String jsonarray) {
        try {
            final DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            ListView mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);

            // Added before setAdapter, which older platform versions require for ListView header
            // views.
            addListHeader(activity,mDrawerList);

            jsonarraydrawer = new JSONArray(jsonarray);
            System.out.println();
            adapter = new NavDrawerListAdapter(activity,jsonarraydrawer);
            mDrawerList.setAdapter(adapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A tap on the header row gives position 0, so getJSONObject(-1) throws and is
                    // caught here and nothing opens.
                    try {
                        // position 0 is the list header
                        JSONObject jsonobject = jsonarraydrawer.getJSONObject(position-1);
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        Intent intent_category=new Intent(activity,CategoryAbstracts.class);
                        // All three keys are read with getString, so an item missing any of them
                        // throws before the new screen starts.
                        intent_category.putExtra("subcategory",jsonobject.getString("subcategory"));
                        intent_category.putExtra("category",jsonobject.getString("category"));
                        intent_category.putExtra("menuname",jsonobject.getString("menuname"));
                        activity.startActivity(intent_category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a trimmed address that passes every check below. Each failure shows an
     * error on edittext and returns false at once.
     */
    public static boolean validateEmailID(String email1, EditText edittext) {
        email1 = email1.trim();
        String invaChar = "! # $ % & ' * + - () \";: /\\[] = ? ^  ` { | } ~";
        for (int j = 0; j < invaChar.length(); j++)
            if (email1.indexOf(invaChar.charAt(j)) >= 0) {
                edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
                return false;
            }
        StringBuffer ss = new StringBuffer(email1);
        String reverse1 = ss.reverse().toString();
        int atdot1;
        if (email1 != null && email1.length() != 0
                && email1.indexOf("@") != -1) {
            int j = email1.length();

            int k = email1.indexOf("@");
            atdot1 = reverse1.indexOf(".");
            String beforeAt = email1.substring(0, k);
            String afterAt = email1.substring(k + 1, j);
            if (beforeAt.length() != 0 && afterAt.length() != 0) {
                for (int i = 0; email1.length() - 1 > i; i++) {
                    char c = email1.charAt(i);
                    char c1 = email1.charAt(i + 1);
                    if (c == '.' && c1 == '.') {
                        edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
                        return false;
                    }
                }

                // Also rejects a dot just before or just after '@', a leading dot, and a second
                // '@' after the first.
                if (email1.charAt(k - 1) != '.'
                        && email1.charAt(0) != '.'
                        && email1.charAt(k + 1) != '.'
                        && afterAt.indexOf("@") == -1 && atdot1 >= 2) {

                    return true;
                } else {

                    edittext.setError("Enter a valid Email Id");
                    return false;
                }
            } else {

                edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
                return false;
            }
        } else {
            edittext.setError(Html.fromHtml("<font color='black'>Enter a valid Email Id"));
            return false;
        }
    }

    /**
     * Takes a JSON array string whose first object holds "ver" and "force", and shows the prompt
     * only when the server version is strictly newer than the installed versionName.
     */
    public void updateAPk(String updateversion,final Activity activity){
        try {
            JSONObject jsonobject = new JSONArray(updateversion).getJSONObject(0);
            ver = jsonobject.getString("ver");
            force = jsonobject.getString("force");
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            // dotted versions compare part by part, a missing part counting as 0: 1.10 is after 1.9
            String[] versionName=ver.split("\\."),packageVersionName =info.versionName.split("\\.");
            int newer=0;
            for (int i = 0; newer == 0 && i < Math.max(versionName.length, packageVersionName.length); i++)
                newer=Integer.compare(i < versionName.length ? Integer.parseInt(versionName[i]) : 0,
                        i < packageVersionName.length ? Integer.parseInt(packageVersionName[i]) : 0);
            // For ver "2.1" and installed "2.0.5": part 0 gives 2 vs 2, so 0; part 1 gives 1 vs 0,
            // so 1 and the loop stops. An equal or older server version leaves newer at 0 or
            // below, and no dialog is shown.
            if (newer>0) {

                // OK opens the store listing and closes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
                        .setMessage("A new version of the app is available. Please download the latest version to avail new features.")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        
                                        final Intent i;
                                        i = new  Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri
                                                .parse("https://play.google.com/store/apps/details?id=co.obnevo.traumaupdates"));
                                        activity.startActivity(i);
                                        activity.finish();
                                    }
                                })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // a forced update leaves no way to go on with this version
                                if (force.equals("1"))
                                    activity.finish();
                                else
                                    dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // Cancelling with back closes the activity even when force is not
                                // "1".
                                activity.finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                // Touching outside does not cancel the dialog, so only its buttons or back can
                // close it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // A version part that is not a plain integer, such as "1.0-beta", ends up here, and no
            // prompt is shown.
            e.printStackTrace();
        }
    }

}
