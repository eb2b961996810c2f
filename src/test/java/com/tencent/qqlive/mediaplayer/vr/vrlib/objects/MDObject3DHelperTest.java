/*
 * Checks MDObject3DHelper.loadObj: the object's executeLoad runs on a thread other than the
 * caller's, and the LoadComplete callback then receives the same object. One-element arrays let
 * the anonymous classes record the loading thread and the result, and a latch lets the test wait
 * up to 30 s for completion.
 */
package com.tencent.qqlive.mediaplayer.vr.vrlib.objects;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MDObject3DHelperTest {

	@Test
	public void loadsOnItsOwnThreadThenReportsCompletion() throws Exception {
		final Thread caller = Thread.currentThread();
		final Thread[] loadThread = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		final MDAbsObject3D[] completed = new MDAbsObject3D[1];
		MDAbsObject3D object = new MDAbsObject3D() {
			@Override
			protected void executeLoad(Context context) {
				loadThread[0] = Thread.currentThread();
			}
		};
		MDObject3DHelper.loadObj(RuntimeEnvironment.getApplication(), object, new MDObject3DHelper.LoadComplete() {
			@Override
			public void onComplete(MDAbsObject3D obj) {
				completed[0] = obj;
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertSame(object, completed[0]);
		// Comparing the thread objects shows that loading happened off the calling thread.
		assertNotSame(caller, loadThread[0]);
	}
}
