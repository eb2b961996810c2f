/*
 * Turns the device's rotation-vector sensor into a 16-element rotation matrix for the VR renderer,
 * corrected for the current display rotation. start registers this listener at game rate on
 * MDMainHandler's shared handler, and stop unregisters it. In between, onSensorChanged rebuilds
 * mSensorMatrix, copies it into mTmpMatrix under mMatrixLock and hands updateSensorRunnable to the
 * refresh callback, which pushes that copy to VRRenderBase. The azimuths of the first seven
 * readings are also summed, so the runnable can publish their mean once as VRRenderBase.mInitY.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.render.VRRenderBase;
import com.tencent.qqlive.mediaplayer.vr.tools.Vector3d;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.MDMainHandler;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.VRUtil;

public class VRSensorListener implements SensorEventListener{

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "VRSensorListener.java";

    private SensorManager mSensorManager;
    private Sensor mGyroscope;
    private Sensor mAccelerator;

    private long mLatestGyroEventClockTimeNs;
    private int mFrameInterval;
    private int mDeviceRotation = 0;

    private final Vector3d gyroBias = new Vector3d();
    private final Vector3d latestGyro = new Vector3d();
    private final Vector3d latestAcc = new Vector3d();
    private float[] mAngle = new float[3];
    private long mLastTriggerTime = 0;
    private static final float NS2S = 1.0f / 1000000000.0f;
    private static final int DEFAULT_FRAME_RATE = 40;
    private static final int MAX_FRAME_RATE = 100;
    private float mLastAzimuth = 0;
    private float mLastPitch = 0;
    private float mLastRoll = 0;
    private boolean mFirstTime = true;
    private boolean isStarted = false;
    private static final boolean USE_FILTER = true;
    private long lastTimestamp = -1;

    /**
     * The gyroscope and accelerometer are looked up here, but start registers only the
     * rotation-vector sensor. The frame interval starts at 1000 / 40 = 25 ms.
     */
    public VRSensorListener(Context context, IRefreshCallback refreshcallback){
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mAccelerator = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mRefreshCallback = refreshcallback;
        mFrameInterval = 1000 / DEFAULT_FRAME_RATE;
        mLastTriggerTime = 0;
        mBiasEstimator = new GypBiasEstimator();
    }

    /**
     * Rates outside 1..100 fall back to 40. Integer division truncates, so 60 gives 16 ms rather
     * than 16.67.
     */
    public void setFrameRate(int frameRate) {
        if (frameRate <= 0 || frameRate > MAX_FRAME_RATE) {
            frameRate = DEFAULT_FRAME_RATE;
        }
        mFrameInterval = 1000 / frameRate;
    }

    /**
     * A second call while registered returns true without registering again. It returns false when
     * there is no rotation-vector sensor, and otherwise the registerListener result. That result
     * is kept in isStarted, so a failed registration can be tried again.
     */
    public boolean start() {
        if (isStarted)
            return isStarted;
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // sensor对象为null
        if (sensor == null) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "sensor do not support TYPE_ROTATION_VECTOR");
            return false;
        }
        isStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME,
                MDMainHandler.sharedHandler());
        return isStarted;
    }

    public void stop() {
        if(isStarted) {
            isStarted = false;
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG,
                "onAccuracyChanged, " + accuracy);
    }
    /**
     * Number of initial azimuth readings to average. It is a float so it compares directly with
     * the float counter mSampleAzitime.
     */
    private final float sampleCount = 7;
    /**
     * Reads mTmpMatrix under the lock that onSensorChanged writes it under, so the renderer gets a
     * whole matrix. When the counter has just reached 7 it is raised to 8, so the mean is
     * published once and sampling stays off.
     */
    private Runnable updateSensorRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mMatrixLock){
                VRRenderBase.updateSensorMat(mTmpMatrix);
                if(mSampleAzitime == sampleCount){
                    mSampleAzitime += 1;
                    VRRenderBase.mInitY = mInitAzi/sampleCount;
                }

            }
        }
    };
    private IRefreshCallback mRefreshCallback;
    private float[] mResultMatrix = new float[16];
    private float[] mTmpMatrix = new float[16];
    private float[] mRotateMatrix = new float[16];
    private float[] mEkfToHeadTracker = new float[16];
    private float[] mSensorMatrix = new float[16];
    private final Object mMatrixLock = new Object();
    private GypBiasEstimator mBiasEstimator;
    private Vector3d mLatestAcc = new Vector3d();
    private final Vector3d mGyroBias = new Vector3d();
    private final Vector3d mLatestGyro = new Vector3d();

    /**
     * Running sum of azimuths in degrees, each possibly shifted by 360 to stay near the running
     * mean. It is divided by sampleCount when published.
     */
    private float mInitAzi = 0;
    private float mSampleAzitime = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {

        // ignore readings from an unreliable sensor
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return;
        }

        final int sensorType = event.sensor.getType();

        switch (sensorType) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // calculate th rotation matrix
                Context context = TencentVideo.getApplicationContext();
                WindowManager wm = (WindowManager)context .getSystemService(Context.WINDOW_SERVICE);
                Display d = wm.getDefaultDisplay();
                //判断屏幕旋转问题，0,90,180,270
                mDeviceRotation = d.getRotation();
                try {
                    VRUtil.sensorRotationVector2Matrix(event.values, mDeviceRotation, mSensorMatrix);
                } catch (IllegalArgumentException e) {
                    // retry with only the first three values of the rotation vector
                    if (event.values.length > 3) {
                        float[] r = new float[]{event.values[0], event.values[1], event.values[2]};
                        VRUtil.sensorRotationVector2Matrix(r, mDeviceRotation, mSensorMatrix);
                        QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "retry vector2mat after changing the event values' length" + event);
                    }
                }

                // getOrientation gives radians with the azimuth in values[0]; only the first seven
                // events are sampled.
                if(mSampleAzitime < sampleCount){
                    float[] values = new float[3];
                    SensorManager.getOrientation(mSensorMatrix, values);
                    values[0] = (float) Math.toDegrees(values[0]);
                    values[1] = (float) Math.toDegrees(values[1]);
                    values[2] = (float) Math.toDegrees(values[2]);
                    // A reading is taken within 180 degrees of the mean so far, so that readings
                    // on both sides of plus/minus 180 don't average out near 0.
                    if (mSampleAzitime > 0) {
                        // Example: after two samples summing 340 the mean is 170. A reading of
                        // -175 differs by -345, so it becomes 185, the sum becomes 525 and the
                        // mean 175.
                        float mean = mInitAzi / mSampleAzitime;
                        if (values[0] - mean > 180) {
                            values[0] -= 360;
                        } else if (values[0] - mean < -180) {
                            values[0] += 360;
                        }
                    }
                    mInitAzi += values[0];
                    mSampleAzitime += 1;
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                            "mSampleAzitime, Azi:" + mInitAzi);
                }
                // Copying under the lock lets the next event overwrite mSensorMatrix while the
                // runnable reads a stable copy.
                synchronized (mMatrixLock) {
                    System.arraycopy(mSensorMatrix, 0, mTmpMatrix, 0, 16);
                }

                if (mRefreshCallback != null) {
                    // The same runnable instance is handed over each time, so it uploads the
                    // latest copy rather than this event's matrix.
                    mRefreshCallback.updateSensorRun(updateSensorRunnable);
                }
                break;
        }
    }
}
