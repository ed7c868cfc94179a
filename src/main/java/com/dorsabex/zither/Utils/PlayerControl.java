/*
 * Start and stop contract for players such as AudioPlayer.
 */
package com.dorsabex.zither.Utils;

public interface PlayerControl {
	boolean start();
	boolean stop();
}
