/*
 * Enumerates companies, each with a fixed, non-contiguous integer code in value.
 */
package com.quatatra.jti.app.census.models;

public enum Companies {

    JTI(163),
    PMI(164),
    BAT(165),
    IMP(166),
    REGIE(174),
    OTHER(171);
    public int value;

    Companies(int value) {
        this.value = value;
    }

}
