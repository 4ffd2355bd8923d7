package com.tornerix.androidsdk.a;

/**
 * The settings KruxLogger reports with, set by AggregatorCore from the config in the order of
 * KruxEventAggregator's getters: a publisher UUID, b pixel URL, c event URL, d site name,
 * e transaction URL.
 */
public class b_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
}
