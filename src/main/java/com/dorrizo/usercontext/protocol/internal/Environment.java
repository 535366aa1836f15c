/*
 * Holds environment names as string constants whose values equal their field names; the class has
 * no methods, and nothing here checks or uses them.
 */
package com.dorrizo.usercontext.protocol.internal;

public class Environment {
    public static final String PROD = "PROD";
    public static final String SANDBOX = "SANDBOX";
    public static final String SANDBOXHA = "SANDBOXHA";
    public static final String PRODHA = "PRODHA";
    public static final String DEV = "DEV";
    public static final String TEST = "TEST";
    public static final String STAGE = "STAGE";
    public static final String DEMO = "DEMO";
    public static final String CINT = "CINT";
}
