/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: only what this
 * game uses. A FullCanvas is a Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	/**
	 * Unlike Nokia's FullCanvas, this one accepts commands without throwing.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
