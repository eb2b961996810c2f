/*
 * Holds sorted timestamps (in microseconds, per the 30s threshold) and hands them back smallest
 * first, one per call to pop. When a pushed timestamp jumps more than the threshold away from the
 * write list's maximum, later timestamps go into a separate list, so a jump is kept apart from the
 * run before it. The lists form a ring, with one index for writing and one for reading. pop
 * compares each queued value with the codec's value; after enough consecutive matches it returns
 * the codec's value instead. Every public method locks on the instance and logs exceptions rather
 * than throwing them.
 */
package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PtsQueue {
    private static final String FILE_NAME = "PtsQueue.java";
    public static final long INVALID_PTS = -1L;
    
    /**
     * Example: max 1,000,000 and push 40,000,000 gives a gap of 39,000,000, which is over
     * 30,000,000, so a new list is started.
     */
    private final long  PTS_JUMP_THRESHOLD = 30 * 1000 * 1000;    // 30s, pts跳变超过这个值就换一个queue
    private final int   MAX_PTS_MATCH_COUNT = 10;         // 连续这么多个pts一致后，就改用codec解码出的pts
    private static final String TAG_MC = "HA_MediaCodec_Video";
    
    private int mReadQueueIndex;
    private int mWriteQueueIndex;
    /**
     * Never empty after construction, so index 0 is always valid for both indices.
     */
    private ArrayList<ArrayList<Long>> mPtsQueue = null;
    private Comparator<Long> mComparator = null;
    /**
     * Once set to -1, it stays there until clear(), so the codec's value is never adopted.
     */
    private int mMatchedPtsCount;    // 连续一致的pts个数，-1表示已经出现过不一致
    private long mMaxPts;
    public PtsQueue() {
        mPtsQueue = null;
        mComparator = null;
        try {
            mComparator = new Comparator<Long>(){

                @Override
                public int compare(Long lhs, Long rhs) {
                    return lhs.compareTo(rhs);
                }
            };
            
            mPtsQueue = new ArrayList<ArrayList<Long>>();
            mPtsQueue.add(new ArrayList<Long>());
            init();
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
        
    }
    
    /**
     * Lists are not emptied here; clear() does that before calling it.
     */
    private void init() {
        mReadQueueIndex = 0;
        mWriteQueueIndex = 0;
        mMatchedPtsCount = 0;
        mMaxPts = INVALID_PTS;
    }

    /**
     * Only a non-empty write list is replaced; an empty one is reused in place.
     */
    private void newWriteQueue() {
        // Resets the reference, so the jump is measured only against pts in the new list.
        // Without this, every later push would open another list, and a maximum left from a
        // drained list would put the next pts out of order.
        mMaxPts = INVALID_PTS;
        if(!mPtsQueue.get(mWriteQueueIndex).isEmpty()) {
            int nextQueue = (mWriteQueueIndex + 1) % mPtsQueue.size();
            if(mPtsQueue.get(nextQueue).isEmpty()) {    // 这个queue是空的，就拿来用吧
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, 
                        "[newWriteQueue] nextWriteQueue:" + nextQueue + " is emtpy, take it");
                mWriteQueueIndex = nextQueue;
            } else {    // 再加一个queue
                // The insert shifts every later list right by one. With lists [A,B,C], write 0 and
                // read 2, a new list goes in at 1 and read becomes 3, so it still points at C.
                if(mReadQueueIndex > mWriteQueueIndex) {    // 加queue的时候，把队列index也改一下
                    ++mReadQueueIndex;
                }
                ++mWriteQueueIndex;
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, 
                        "[newWriteQueue] nextWriteQueue:" + nextQueue + " is NOT emtpy," + 
                        "add a queue at:" + mWriteQueueIndex + ", mReadQueueIndex becomes:" + mReadQueueIndex);            
                mPtsQueue.add(mWriteQueueIndex, new ArrayList<Long>());
            }
        } 
    }
    
    public void push(long pts) {
        try {
            synchronized (this) {
                // The jump is checked in both directions, so a backward jump also opens a list.
                if(mMaxPts != INVALID_PTS && Math.abs(pts - mMaxPts) > PTS_JUMP_THRESHOLD) {
                    newWriteQueue();
                }
                
                mPtsQueue.get(mWriteQueueIndex).add(pts);
                // Re-sorting after each add keeps the write list ascending, so pop's get(0) is
                // always the smallest pending value.
                Collections.sort(mPtsQueue.get(mWriteQueueIndex), mComparator);
                if(mMaxPts == INVALID_PTS || pts > mMaxPts) {
                    mMaxPts = pts;
                }
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }
    
    /**
     * @param decodedPts codec解码出的pts，用于判断与队列中的pts是否一致
     * @return 要使用的pts，取不到时为INVALID_PTS
     */
    public long pop(final long decodedPts) {
        // Stays INVALID_PTS if an exception is caught.
        long pts = INVALID_PTS;
        try {
            synchronized (this) {
                if(mPtsQueue.get(mReadQueueIndex).isEmpty()) {
                    // After ten matches, an empty queue no longer blocks output; the codec's value
                    // is passed through.
                    if(mMatchedPtsCount >= MAX_PTS_MATCH_COUNT) {
                        pts = decodedPts;
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC,
                            "[pop]Queue is empty, pts:" + pts);
                    return pts;
                }
                
                pts = mPtsQueue.get(mReadQueueIndex).get(0);
                
                mPtsQueue.get(mReadQueueIndex).remove(0);
                // The read index moves on only when another list is waiting; the write list is
                // kept even when drained.
                if(mPtsQueue.get(mReadQueueIndex).isEmpty() && mReadQueueIndex != mWriteQueueIndex) {
                    mReadQueueIndex = (mReadQueueIndex + 1) % mPtsQueue.size();
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, "[pop] move the read queue to:" + mReadQueueIndex);
                }
                
                // An invalid codec value returns the queued value and leaves the match count
                // unchanged.
                if(decodedPts == INVALID_PTS) {
                    QLogUtil.printTag(FILE_NAME, 0, 60, TAG_MC, "[pop]decodedPts invalid, queuedPts:" + pts);
                } else if(mMatchedPtsCount >= MAX_PTS_MATCH_COUNT) {
                    QLogUtil.printTag(FILE_NAME, 0, 60, TAG_MC, "[pop]decodedPts:" + decodedPts);
                    pts = decodedPts;
                } else if(mMatchedPtsCount >= 0) {
                    // Exact equality is required, so a single mismatch ends matching.
                    if(pts == decodedPts) {
                        ++mMatchedPtsCount;
                    } else {
                        mMatchedPtsCount = -1;
                        
                    }
                    
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC, 
                            "[pop]queuedPts:" + pts + ",decodedPts:" + decodedPts + ",mMatchedPtsCount:" + mMatchedPtsCount);
                        
                } else {
                    QLogUtil.printTag(FILE_NAME, 0, 60, TAG_MC, "[pop]queuedPts:" + pts);
                }
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
        
        return pts;
    }
    
    public void clear() {
        try {
            synchronized (this) {
                for(int i = 0; i < mPtsQueue.size(); ++i) {
                    mPtsQueue.get(i).clear();
                }
                init();
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
        
    }
    
    /**
     * Checks only the read list. A drained read list always equals the write list, so this
     * reflects the whole queue.
     */
    public boolean isEmpty() {
        try {
            synchronized (this) {
                return mPtsQueue.get(mReadQueueIndex).isEmpty();
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
        
        // Reached only on an exception, which reports the queue as empty.
        return true;
    }

}
