/*
 * Serializable pair of strings naming a device ROM and its version, exposed through plain getters
 * and setters.
 */
package com.dalsalor.offerwall.bean;

import java.io.Serializable;

public class RomBean implements Serializable {
    private String romName;
    private String romVersion;

    public String getRomName() {
        return romName;
    }

    public void setRomName(String romName) {
        this.romName = romName;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }
}
