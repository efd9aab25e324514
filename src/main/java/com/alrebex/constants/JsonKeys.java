/*
 * Names the fields read from the settings response: status, msg and data at the top level, the ul
 * unit list inside data, and id and url on each unit.
 */
package com.alrebex.constants;

public final class JsonKeys {

    public static final String KEY_STATUS   = "status";
    public static final String KEY_MSG      = "msg";
    public static final String KEY_DATA     = "data";

    public static final String KEY_CT   = "ct";
    public static final String KEY_UL   = "ul";

    /**
     * 单元相关
     */
    public static final String KEY_ID   = "id";
    public static final String KEY_URL   = "url";


}
