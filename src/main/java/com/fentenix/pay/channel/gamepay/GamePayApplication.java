/*
 * Lazily creates one shared instance holding the Handler that GamePayHandler registers and
 * GamepayActivity passes to its payment view.
 */
package com.fentenix.pay.channel.gamepay;

import android.os.Handler;

public class GamePayApplication {
	protected static GamePayApplication instance = null;
	private Handler handler;

	public static GamePayApplication getInstance() {
		if (instance == null) {
			synchronized (GamePayApplication.class) {
				if (instance == null) {
					instance = new GamePayApplication();
				}
			}
		}
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
