package com.tencent.qqlive.mediaplayer.player;

/**
 * States of a player. SelfMediaPlayerAdapter compares ordinals, so the order matters: the states
 * that cannot be started come first, up to PREPARING.
 */
public enum PlayerState {
	/**
	 * Putting a new state before PREPARED changes which states the adapter treats as not
	 * startable.
	 */
	IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED
}
