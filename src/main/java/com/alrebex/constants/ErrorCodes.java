/*
 * Holds string constants whose values are the digits in their own names, so compare them with
 * equals rather than ==. They are listed out of numeric order, and their order has no effect.
 */
package com.alrebex.constants;

public class ErrorCodes {

    public static final String ERROR_CODE_100025 = "100025";
    public static final String ERROR_CODE_100026 = "100026";
    public static final String ERROR_CODE_100027 = "100027";
    public static final String ERROR_CODE_100028 = "100028";
    public static final String ERROR_CODE_100029 = "100029";
    public static final String ERROR_CODE_100030 = "100030";
    public static final String ERROR_CODE_100031 = "100031";
    public static final String ERROR_CODE_100032 = "100032";

    /**
     * The only code in the 200000 range.
     */
    public static final String ERROR_CODE_200000  = "200000";

    public static final String ERROR_CODE_100001 = "100001";
    public static final String ERROR_CODE_100002 = "100002";
    public static final String ERROR_CODE_100003 = "100003";
    public static final String ERROR_CODE_100004 = "100004";
    public static final String ERROR_CODE_100005 = "100005";
    public static final String ERROR_CODE_100006 = "100006";
    public static final String ERROR_CODE_110000 = "110000";
    public static final String ERROR_CODE_100007 = "100007";
    public static final String ERROR_CODE_110002 = "110002";
    public static final String ERROR_CODE_110001 = "110001";
    public static final String ERROR_CODE_100008 = "100008";
    public static final String ERROR_CODE_100009 = "100009";
    public static final String ERROR_CODE_100010 = "100010";
    public static final String ERROR_CODE_100011 = "100011";
    public static final String ERROR_CODE_100012 = "100012";
    public static final String ERROR_CODE_100013 = "100013";
    public static final String ERROR_CODE_100014 = "100014";
    public static final String ERROR_CODE_100015 = "100015";
    public static final String ERROR_CODE_100016 = "100016";
    public static final String ERROR_CODE_100018 = "100018";
    public static final String ERROR_CODE_100019 = "100019";
    public static final String ERROR_CODE_100020 = "100020";
    public static final String ERROR_CODE_100021 = "100021";
    public static final String ERROR_CODE_100022 = "100022";
    public static final String ERROR_CODE_100023 = "100023";
    public static final String ERROR_CODE_100024 = "100024";


}
