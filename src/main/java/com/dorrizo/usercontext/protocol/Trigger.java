package com.dorrizo.usercontext.protocol;

/**
 * What made content be delivered. The names match the types of faar's EventContent.
 */
public class Trigger {
    public enum TYPE {
        TIME, PLACE
    }
}
