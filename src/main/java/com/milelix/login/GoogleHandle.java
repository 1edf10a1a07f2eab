/*
 * Reads the device's Google accounts through AccountManager, picks one, strips punctuation from it
 * into Passport.GmailAccount, and then lets StatActivity decide whether to open GoogleActivity.
 * With several accounts the pick is made in a non-cancelable single-choice dialog, whose Cancel
 * button calls Passport.CallBack with FParame.BasicUrl instead. GoogleHandleDoIt must run first,
 * because it fills the static activity and context that StatActivity reads.
 */
package com.milelix.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.milelix.tools.FParame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

class GoogleHandle {
    private static Context context = null;
    private static Activity activity =null;

    public static String loginMode = "2";


    public void GoogleHandleDoIt(Activity _activity)
    {
        activity = _activity;
        context = _activity;

        GoogleAccountGet(context);
    }
    public void GoogleAccountGet(final Context con) {
        // Keyed by account name, so duplicate names collapse into one entry.
        final HashMap<String, String> Loginformation = new HashMap<String, String>();

        Account[] accs = AccountManager.get(con).getAccountsByType("com.google");
        for (Account acc : accs) {
            Loginformation.put(acc.name, acc.name);
        }

        // With one account or none the dialog is skipped; with none, only "[]" remains to strip,
        // so the formatted value is an empty string.
        if (Loginformation.size() > 1) {
            final String[] keys = Loginformation.values().toArray(new String[0]);
            // Sorted in descending order, so item 0, which the dialog preselects, is the
            // alphabetically last address.
            Arrays.sort(keys, Collections.reverseOrder());
            new AlertDialog.Builder(con)
                    .setCancelable(false).setTitle("Account Select")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(keys, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping any row ends the choice at once; which is an index into the
                            // sorted keys array.
                            Passport.GmailAccount = StringGmailFormat(keys[which].trim());

                            StatActivity();

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Passport.CallBack(FParame.BasicUrl);
                        }
                    })
                    .show();


        } else {

            // The collection's "[...]" brackets are stripped by StringGmailFormat
            Passport.GmailAccount = StringGmailFormat(Loginformation.values().toString().trim());

            StatActivity();
        }

    }

    public void StatActivity()
    {

        // Looks up a stored value keyed by the chosen account. GoogleActivity starts only when
        // that value equals the account itself, and a non-null value that differs does nothing.
        String gmail = FParame.ReadPreferences(context,Passport.GmailAccount);
        if (gmail == null)
        {
            HashMap<String,String> WebParame = new HashMap<>();
            WebParame.put("mode",loginMode);
            WebParame.put("google_account",Passport.GmailAccount);
        }
        else if (gmail.equals(Passport.GmailAccount))
        {
            Intent intent = new Intent(activity,GoogleActivity.class);
            activity.startActivity(intent);
        }
    }

    public String StringGmailFormat(String Gmail) {
        String reallyGmail = Gmail;
        try {
            reallyGmail = reallyGmail.replaceAll("[`~!#$%^&*()+=|{}':;',\\[\\]<>/?~！#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]", "");
        } catch (Exception e) {

        }
        return reallyGmail;
    }
}
