/*
 * Plain class whose only state is a final long fixed at zero.
 */
package com.lanralio.freebee;

public class ShadowDaoTableParent {
    private final long dummyHolder;

    public ShadowDaoTableParent() {
        this.dummyHolder = 0;
    }

}
