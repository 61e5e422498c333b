/*
 * A code and message pair that Gson maps from the JSON keys code and msg, defaulting to 0 and an
 * empty string.
 */
package com.elvafen.djbl;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StyleData implements Serializable
{
    @SerializedName("code")
    public int code = 0;

    @SerializedName("msg")
    public String msg = "";
}
