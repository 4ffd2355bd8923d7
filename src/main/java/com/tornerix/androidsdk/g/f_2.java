package com.tornerix.androidsdk.g;

/**
 * The answer to a request sent by k_2: a the HTTP status code as text (null when no answer came),
 * b the body (the error when no answer came).
 */
public class f_2 {
    public Object a;
    public String b;
}
