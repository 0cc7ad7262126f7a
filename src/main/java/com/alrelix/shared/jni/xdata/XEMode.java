package com.alrelix.shared.jni.xdata;

/**
 * @brief XE Engine Mode Settings
 *
 * This class defines the flags for XE run modes.
 * Each constant stands for certain action and can be used either separately or in combination.
 */
public class XEMode {

    // Action masks
    /**
     * @brief Parse
     *
     */
    public static final int ACTION_PARSE = 0x0001;

    /**
     * @brief Link
     *
     */
    public static final int ACTION_LINK = 0x0002;

    /**
     * Action masks are single bits combined with |, e.g. 0x0003 = ACTION_PARSE | ACTION_LINK.
     */
    public static final int ACTIONS_PL = 0x0003; //  ACTION_PARSE + ACTION_LINK

    /**
     * @brief Validate
     *
     */
    public static final int ACTION_VALIDATE = 0x0004;

    /**
     * 0x0007 = 0x0001 | 0x0002 | 0x0004.
     */
    public static final int ACTIONS_PLV = 0x0007; // ACTIONS_PL + ACTION_VALIDATE - PL and VALIDATE

    /**
     * ACTION_XD and ACTION_NATIVE share bit 0x0008, so a mask cannot tell them apart.
     */
    public static final int ACTION_XD = 0x0008;
    public static final int ACTION_NATIVE = 0x0008;

    /**
     * 0x000B = ACTIONS_PL | 0x0008, the same value as ACTIONS_PLN.
     */
    public static final int ACTIONS_PLX = 0x000B; // PL and NATIVE

    public static final int ACTIONS_PLN = 0x000B; // PL and NATIVE

    /**
     * 0x000F = ACTIONS_PLV | 0x0008, the same value as ACTIONS_PLVN.
     */
    public static final int ACTIONS_PLVX = 0x000F; // PLV and NATIVE

    public static final int ACTIONS_PLVN = 0x000F; // PLV and NATIVE

    public static final int ACTION_XD_COMMIT = 0x0010;

    public static final int ACTION_NOCOMMIT = 0x0020;

    public static final int ACTION_NOERRREPORT = 0x0100;

    public static final int ACTION_COLLECTERRORS = 0x0200;

    public static final int ACTION_SHORTERRREPORT = 0x0400;

    // XML Action constants
    /**
     * @brief XML: parse only
     *
     */
    public static final int XD_ACTION_PARSE = 0;

    /**
     * @brief XML: parse with validation
     *
     */
    public static final int XD_ACTION_VPARSE = 1;

    /**
     * @brief XML: validation
     *
     */
    public static final int XD_ACTION_VALIDATE = 2;


    /**
     * The XD_ACTION values 0 to 2 are plain values, not bits. The flags below lie above them, so
     * XD_ACTION_VPARSE | XD_ACTION_NOCOMMIT = 0x21. Each flag equals the ACTION_ flag of the same
     * name.
     */
    public static final int XD_ACTION_NOCOMMIT = 0x20;

    public static final int XD_ACTION_NOERRREPORT = 0x0100;

    public static final int XD_ACTION_COLLECTERRORS = 0x0200;

    public static final int XD_ACTION_SHORTERRREPORT = 0x0400;

}
