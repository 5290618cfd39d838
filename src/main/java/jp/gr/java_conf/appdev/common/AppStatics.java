/*
 * Shared integer and string constants: skin, command, view and thread-command codes, value names,
 * short blank strings, and ad and GDPR test settings, all static and final.
 */
package jp.gr.java_conf.appdev.common;

public class AppStatics {
    public static final int SKINTYPE_UNKNOWN = 0;
    public static final int SKINTYPE_NORMAL = 100;

    public static final int COMMAND_UNKNOWN = 0;

    /**
     * MainActivity sends this to a newly built AppData on its first onStart.
     */
    public static final int COMMAND_REQGDPR = 98;

    public static final int COMMAND_ENDAPP = 101;

    public static final int COMMAND_INITAPP = 100;

    public static final int COMMAND_UPDATEVIEW = 107;

    public static final int COMMAND_EXECMENU = 108;

    /**
     * View codes reuse the value 100 also held by SKINTYPE_NORMAL and COMMAND_INITAPP, so a code
     * has meaning only together with the kind of value it stands for.
     */
    public static final int VIEWTYPE_UNKNOWN = 0;

    public static final int VIEWTYPE_LIGHTMETER = 100;

    public static final int VIEWTYPE_SETTING = 110;

    public static final int THREADCOMMAND_UNKNOWN = 0;

    public static final String STRINGVOID = "";
    public static final String STRINSPACE1 = " ";
    public static final String STRINSPACE2 = "  ";
    public static final String STRINSPACE3 = "   ";

    public static final String VALUENAME_VALUETYPE = "valuetype";
    public static final String VALUENAME_STEP = "step";

    public static final boolean ENABLE_AD = true;

    public static final String ADMOB_PUB_CODE_THISAPP = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final boolean ADMOB_TESTMODE = false;

    public static final int GDPRTEST = 0;
}
