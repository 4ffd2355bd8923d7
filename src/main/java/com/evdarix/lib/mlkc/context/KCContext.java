package com.evdarix.lib.mlkc.context;

/**
 * The kiosk core's context. Only its name is needed so far (KcTitleManager, KCSetting); its members come with the
 * core (KC, operations).
 */
public class KCContext {
}
