package com.tencent.qqlive.mediaplayer.tvsubtitle.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A subtitle engine: loads the subtitles of one video and shows, in the video's ViewGroup, the
 * line for each play position it is given (positions in microseconds).
 */
public interface ISubtitleManager {

	interface ISubtitleListeners {
		/**
		 * Exactly one of onLoadSucc or onLoadErr follows each subtitleOpen.
		 */
		void onLoadSucc();

		void onLoadErr();

		/**
		 * A failure after the load, while the subtitles are shown.
		 */
		void onError();
	}

	void subtitleRegListener(ISubtitleListeners listener);

	/**
	 * After this, load results and later errors go unreported.
	 */
	void subtitleUnRegListener();

	/**
	 * Loads the subtitles from a file path or http(s) address, then reports onLoadSucc or
	 * onLoadErr. The lines show in talkView, or, when it is null, in a TextView added at the
	 * bottom of videoView.
	 */
	void subtitleOpen(Context context, ViewGroup videoView, TextView talkView, TextView tipView, String subtitleAddr);

	/**
	 * Ends the current subtitles, so the next subtitleOpen starts from nothing shown.
	 */
	void subtitleClose();

	/**
	 * The video view's new size in pixels; the text size follows its height.
	 */
	void subtitleViewUpdate(int width, int height);

	/**
	 * Shows the line for the position and copies it, UTF-8, into buf; gives its length in bytes.
	 */
	int subtitleText(long usecPos, byte[] buf);

	/**
	 * Shows the line for the position jumped to.
	 */
	int subtitleSeekTo(long usecPos);
}
