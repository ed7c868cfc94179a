/*
 * Plays one audio file with a MediaPlayer created in the constructor. start sets the path,
 * prepares synchronously and begins playback, logging any failure; stop stops and releases the
 * player and drops the reference. Both methods return false on every path.
 */
package com.dorsabex.zither.Utils;

import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayer implements PlayerControl {
	private final String tag = AudioPlayer.class.getName();
	private String path;
	private MediaPlayer player;
	
	public AudioPlayer(String filePath) {
		this.path = filePath;
		player = new MediaPlayer();
	}
	
	@Override
	public boolean start() {
		 try {
			 	player.setDataSource(path);
	            player.prepare(); 
	            player.start();
	        } catch (Exception e) {
	            Log.e(tag, "prepare() failed");
	        }
		return false;
	}

	@Override
	public boolean stop() {
		player.stop(); 
    	player.release(); 
    	player = null; 
		return false;
	}
}
