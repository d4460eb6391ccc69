/*
 * Defines the integer action codes that the sandbox client and service exchange in their requests.
 */
package com.garrorel.sandbox.service;

public class ActionCodes {
    public static final int ACTION_START = 301;
    public static final int ACTION_REMOVE_DATA = 218;
    public static final int ACTION_REMOVE_GARBAGE = 223;
    public static final int ACTION_EXIT = 215;
    /**
     * Derived from the start code, so it is 301 + 4 = 305.
     */
    public static final int ACTION_VPN_MAP = ACTION_START + 4;
}
