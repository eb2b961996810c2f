/*
 * Checks ReportLogDB's record store: adding, listing by integer key and removing, under a limit
 * set through report_db_max_store_num. The single test sets the limit to 2 before taking the
 * shared instance.
 */
package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportLogDBTest {

	private static HashMap<String, String> record(String step) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("step", step);
		map.put("cmd", "205");
		return map;
	}

	@Test
	public void addsListsRemovesAndStoresNoMoreThanTheLimit() {
		MediaPlayerConfig.PlayerConfig.report_db_max_store_num = 2;
		ReportLogDB db = ReportLogDB.getInstance(RuntimeEnvironment.getApplication());
		// An empty map is refused.
		assertFalse(db.addRecord(new HashMap<String, String>()));
		assertTrue(db.addRecord(record("a")));
		assertTrue(db.addRecord(record("b")));
		// The third record is refused because two are already stored and the limit is 2.
		assertFalse(db.addRecord(record("c")));

		HashMap<Integer, HashMap<String, String>> all = db.getAllRecord();
		assertEquals(2, all.size());
		// Keys start at 0 and follow insertion order.
		assertEquals("a", all.get(0).get("step"));
		assertEquals("205", all.get(1).get("cmd"));

		assertTrue(db.removeRecord(0));
		assertEquals(1, db.getAllRecord().size());
		assertTrue(db.addRecord(record("d")));
		// Removing key 0 frees room. The next record gets key 2, so keys are not reused.
		assertEquals("d", db.getAllRecord().get(2).get("step"));
	}
}
