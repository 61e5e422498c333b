/*
 * Keeps two values in a private SharedPreferences file: whether the user is a VIP, and their user
 * id. Each method opens the file through the stored Context. Saves use commit, which writes
 * synchronously, and reads fall back to false and an empty string when nothing has been saved.
 */
package com.elvafen.djbl;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {
    Context context;
    String shareName = "duduToy";
    String isVipTag = "isVip";
    String userIdTag = "userId";
    public LocalStore(Context context)
    {
        this.context = context;
    }
    public void saveIsVip( boolean isVip)
    {
        SharedPreferences sp = context.getSharedPreferences(shareName ,Context.MODE_PRIVATE);
        sp.edit().putBoolean(isVipTag, isVip).commit();
    }
    public boolean getIsVip()
    {
        SharedPreferences sp = context.getSharedPreferences(shareName ,Context.MODE_PRIVATE);
        return sp.getBoolean(isVipTag, false);
    }
    public void saveUserId(String userId)
    {
        SharedPreferences sp = context.getSharedPreferences(shareName ,Context.MODE_PRIVATE);
        sp.edit().putString(userIdTag, userId).commit();
    }
    public String getUserId()
    {
        SharedPreferences sp = context.getSharedPreferences(shareName ,Context.MODE_PRIVATE);
        return sp.getString(userIdTag,"");
    }
}
