/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it wraps the MIDP
 * Graphics it is given in a DirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
