// Stand-in for Nokia's UI API, which no registry here serves: a Canvas that takes the full screen
// and nothing else.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
