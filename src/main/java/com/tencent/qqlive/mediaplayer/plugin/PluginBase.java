package com.tencent.qqlive.mediaplayer.plugin;

/**
 * A plugin of the player (logo, subtitles): the player's owner hands it every player event.
 * what is the event code, the other arguments depend on it (see LogoMgr and SubTitleMgr).
 */
public interface PluginBase {
	/**
	 * This is called for every event, so an implementation has to ignore the codes it does not
	 * handle.
	 */
	void onEvent(int what, int arg1, int arg2, String arg3, Object obj);
}
