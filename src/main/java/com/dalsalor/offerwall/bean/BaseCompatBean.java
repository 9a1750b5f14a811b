/*
 * Serializable base bean holding three static int codes and a private checked flag with no
 * accessor.
 */
package com.dalsalor.offerwall.bean;

import java.io.Serializable;

public class BaseCompatBean implements Serializable {
    public static int codeOne = 1;
    public static int codeTwo = 2;
    public static int codeThree = 3;

    private boolean checked = false;
}
