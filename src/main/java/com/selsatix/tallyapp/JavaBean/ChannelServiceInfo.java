/*
 * Holds the program and preview ids from a tally status reply; both stay null until
 * ParseChannelInfo sets them.
 */
package com.selsatix.tallyapp.JavaBean;

public class ChannelServiceInfo {
    private String pgm;
    private String pvw;

    public String getPgm() {
        return pgm;
    }

    public void setPgm(String pgm) {
        this.pgm = pgm;
    }

    public String getPvw() {
        return pvw;
    }

    public void setPvw(String pvw) {
        this.pvw = pvw;
    }
}
