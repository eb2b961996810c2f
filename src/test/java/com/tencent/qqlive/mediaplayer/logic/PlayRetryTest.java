/*
 * Checks PlayRetry's two recovery choices after a failure: which player to try next, and which
 * lower definition to fall to for a measured speed or in plain order. Definitions are built from a
 * bitrate, so the cases can be written in the same units the speeds are given in.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayRetryTest {

	private static final long VIDEO_TIME = 100;

	private static DefnInfo defn(String name, long kbps) {
		// Size is kbps × VIDEO_TIME × 1024; for sd 400 that is 400 × 100 × 1024 = 40,960,000.
		return new DefnInfo(name, kbps * VIDEO_TIME * 1024);
	}

	private static ArrayList<DefnInfo> definitions() {
		// out of bitrate order on purpose: the switch sorts it
		return new ArrayList<DefnInfo>(Arrays.asList(defn("sd", 400), defn("fhd", 2000), defn("hd", 800), defn("shd", 1200)));
	}

	@Test
	public void nextPlayerComesFromTheListExceptForServerStateErrors() {
		ArrayList<Integer> players = new ArrayList<Integer>(Arrays.asList(2, 1, 3));
		Message msg = Message.obtain();
		msg.what = 1009;
		// Message 1009 gives -2 and leaves the list untouched. Other messages such as 1000 take
		// the head of the list, as switchNextPlayer does, so the players come out 2, 1, 3, and an
		// emptied list gives -1.
		assertEquals(-2, PlayRetry.switchPlayerType(players, msg));
		assertEquals(3, players.size());
		msg.what = 1000;
		assertEquals(2, PlayRetry.switchPlayerType(players, msg));
		assertEquals(1, PlayRetry.switchNextPlayer(players));
		assertEquals(3, PlayRetry.switchNextPlayer(players));
		assertEquals(-1, PlayRetry.switchPlayerType(players, msg));
	}

	@Test
	public void definitionFollowsTheMeasuredSpeed() {
		MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition = true;
		// two thirds of 2000 covers shd's 1200: one step down
		assertEquals("hd", PlayRetry.switchDefinition(2000, defn("shd", 1200), definitions(), 2, VIDEO_TIME).getmDefn());
		// 600 would fit only sd, but from shd the drop stops at hd
		assertEquals("hd", PlayRetry.switchDefinition(900, defn("shd", 1200), definitions(), 2, VIDEO_TIME).getmDefn());
		// Starting from hd with 1 as the fourth argument, 300 lands on sd.
		assertEquals("sd", PlayRetry.switchDefinition(300, defn("hd", 800), definitions(), 1, VIDEO_TIME).getmDefn());
		// sd is the lowest bitrate in the list, so there is nothing to drop to.
		assertNull(PlayRetry.switchDefinition(100, defn("sd", 400), definitions(), 2, VIDEO_TIME));
		// Same speed and starting point as the sd case above, but with 4 instead of 1 the answer
		// is null.
		assertNull(PlayRetry.switchDefinition(300, defn("hd", 800), definitions(), 4, VIDEO_TIME));
		// switchNextDefinition takes no speed. From fhd 2000 it gives the next lower bitrate, shd
		// 1200, even though the list is unsorted.
		assertEquals("shd", PlayRetry.switchNextDefinition(defn("fhd", 2000), definitions(), 2, VIDEO_TIME).getmDefn());
	}
}
