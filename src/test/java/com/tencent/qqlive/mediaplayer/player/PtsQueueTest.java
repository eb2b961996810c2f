/*
 * Tests PtsQueue through push and pop alone. Timestamps pushed within one run come back sorted,
 * and a large jump starts a separate list that drains after the earlier one. Pop returns its
 * argument once the queue is empty, or once ten pops in a row matched the argument.
 */
package com.tencent.qqlive.mediaplayer.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PtsQueueTest {

	@Test
	public void popsSortedWithinListAndListsInArrivalOrder() {
		PtsQueue queue = new PtsQueue();
		queue.push(300);
		queue.push(100);
		queue.push(200);
		queue.push(90000000L); // a jump of more than 30 s opens a new list
		queue.push(50);
		// The first three values share one list, so they pop ascending even though they arrived as
		// 300, 100, 200. The value 50 is pushed after the jump, so it belongs to the later list
		// and pops last.
		assertEquals(100, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(200, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(300, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(90000000L, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(50, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(PtsQueue.INVALID_PTS, queue.pop(PtsQueue.INVALID_PTS));
	}

	@Test
	public void backwardJumpAfterDrainedQueueStaysInOrder() {
		PtsQueue queue = new PtsQueue();
		queue.push(40000000L);
		assertEquals(40000000L, queue.pop(PtsQueue.INVALID_PTS));
		// Once the queue is drained, 100, 50 and 70 form a fresh list and pop sorted among
		// themselves. They are not ranked against the earlier 40000000.
		queue.push(100);
		queue.push(50);
		queue.push(70);
		assertEquals(50, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(70, queue.pop(PtsQueue.INVALID_PTS));
		assertEquals(100, queue.pop(PtsQueue.INVALID_PTS));
	}

	@Test
	public void decodedPtsTakesOverAfterTenMatches() {
		PtsQueue queue = new PtsQueue();
		for (int i = 0; i < 11; i++) {
			queue.push(i);
		}
		for (int i = 0; i < 10; i++) {
			assertEquals(i, queue.pop(i));
		}
		// After ten pops whose argument equalled the queued value, the remaining queued 10 is
		// passed over and the argument 777 is returned.
		assertEquals(777, queue.pop(777));
		assertEquals(555, queue.pop(555)); // empty queue: the trusted decoded pts
	}
}
