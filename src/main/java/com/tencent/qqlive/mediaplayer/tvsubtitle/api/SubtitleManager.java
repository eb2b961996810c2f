/*
 * Loads a whole SubRip text into a list of cues when opened, then maps each play position to a
 * cue's text by a linear scan. subtitleOpen parses on the calling thread, where HttpUtils blocks,
 * and posts only the view setup to the main thread. The cue list and the shown text are read and
 * written on the caller's thread with no locking; the TextView is touched only inside posted
 * Runnables.
 */
package com.tencent.qqlive.mediaplayer.tvsubtitle.api;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SubRip (.srt) subtitle engine. Cues are numbered blocks of a time line
 * "00:00:01,000 --> 00:00:03,500" and text lines, ended by a blank line. Views are touched on the
 * main thread only.
 */
class SubtitleManager implements ISubtitleManager {
	private static final String FILE_NAME = "SubtitleManager.java";
	private static final String TAG = "MediaPlayerMgr";
	/**
	 * find() is used with this, so text after the end time on the same line is ignored; a comma or
	 * a dot may precede the milliseconds.
	 */
	private static final Pattern TIME_LINE = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

	/**
	 * Times in microseconds; the end is exclusive, since show tests usecPos < mEndUs.
	 */
	private static class Cue {
		long mStartUs;
		long mEndUs;
		String mText = "";
	}

	private ISubtitleListeners mListener = null;
	private final ArrayList<Cue> mCues = new ArrayList<Cue>();
	private TextView mTextView = null;
	private boolean mViewAdded = false;
	/**
	 * The text last posted to the view, so an unchanged line posts no Runnable on each position
	 * update.
	 */
	private String mShownText = "";

	@Override
	public void subtitleRegListener(ISubtitleListeners listener) {
		mListener = listener;
	}

	@Override
	public void subtitleUnRegListener() {
		mListener = null;
	}

	@Override
	public void subtitleOpen(final Context context, final ViewGroup videoView, final TextView talkView,
			TextView tipView, String subtitleAddr) {
		try {
			// A bare path becomes a file URI so getBytes reads it through URLConnection, e.g.
			// "/sdcard/a.srt" becomes "file:/sdcard/a.srt".
			String text = HttpUtils.getContent(subtitleAddr.contains("://") ? subtitleAddr
					: new File(subtitleAddr).toURI().toString());
			Cue cue = null;
			// The byte-order mark is dropped and CRLF endings split too. A null body, from a
			// non-200 status, parses as empty, which leaves no cues and leads to onLoadErr.
			for (String line : (null == text ? "" : text).replace("\uFEFF", "").split("\r?\n")) {
				Matcher m = TIME_LINE.matcher(line);
				// A cue's index line such as "1" comes right after a blank line, so cue is null
				// there and the line is skipped.
				if (m.find()) {
					cue = new Cue();
					cue.mStartUs = toUs(m, 1);
					cue.mEndUs = toUs(m, 5);
					mCues.add(cue);
				} else if (line.trim().isEmpty()) {
					cue = null;
				} else if (null != cue) {
					// Text lines of one cue are joined with newlines; lines before any time line
					// are dropped.
					cue.mText = cue.mText.isEmpty() ? line : cue.mText + "\n" + line;
				}
			}
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "subtitleOpen " + subtitleAddr + " failed: " + e.toString());
		}
		ISubtitleListeners listener = mListener;
		// A parse failure keeps the cues read so far, so only a load that yields no cue at all
		// counts as an error.
		if (mCues.isEmpty()) {
			if (null != listener) {
				listener.onLoadErr();
			}
			return;
		}
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "subtitleOpen, cues: " + mCues.size());
		ThreadUtil.postRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A caller's talkView only has its text set; mViewAdded stays false, so
				// subtitleClose clears it instead of removing it.
				if (null != talkView) {
					mTextView = talkView;
					return;
				}
				mTextView = new TextView(context);
				mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				videoView.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				mViewAdded = true;
			}
		});
		if (null != listener) {
			listener.onLoadSucc();
		}
	}

	private static long toUs(Matcher m, int group) {
		// For "00:01:02,500": ((0*60+1)*60+2)*1000+500 = 62500 ms, returned as 62,500,000
		// microseconds.
		long ms = ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
				+ Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
		return ms * 1000;
	}

	@Override
	public void subtitleClose() {
		mCues.clear();
		mShownText = "";
		ThreadUtil.postRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Only a view this class added, and that is still attached, is removed; otherwise
				// the text is cleared.
				if (mViewAdded && null != mTextView.getParent()) {
					((ViewGroup) mTextView.getParent()).removeView(mTextView);
				} else if (null != mTextView) {
					mTextView.setText("");
				}
				mTextView = null;
				mViewAdded = false;
			}
		});
	}

	@Override
	public void subtitleViewUpdate(final int width, final int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		ThreadUtil.postRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (null != mTextView) {
					// The text size is 1/18 of the view's height in pixels, e.g. a 720-pixel-high
					// view gives 40 px.
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 18f);
				}
			}
		});
	}

	@Override
	public int subtitleText(long usecPos, byte[] buf) {
		byte[] text = show(usecPos).getBytes(StandardCharsets.UTF_8);
		// The UTF-8 text is cut to buf's length; the return is the count of bytes copied, 0 when
		// no cue covers the position.
		int len = Math.min(text.length, buf.length);
		System.arraycopy(text, 0, buf, 0, len);
		return len;
	}

	@Override
	public int subtitleSeekTo(long usecPos) {
		show(usecPos);
		return 0;
	}

	private String show(long usecPos) {
		String text = "";
		for (Cue cue : mCues) {
			// The first cue covering the position wins. A position between cues gives "", which
			// clears the view.
			if (usecPos >= cue.mStartUs && usecPos < cue.mEndUs) {
				text = cue.mText;
				break;
			}
		}
		if (!text.equals(mShownText)) {
			mShownText = text;
			final String shown = text;
			ThreadUtil.postRunnableOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (null != mTextView) {
						mTextView.setText(shown);
					}
				}
			});
		}
		return text;
	}
}
