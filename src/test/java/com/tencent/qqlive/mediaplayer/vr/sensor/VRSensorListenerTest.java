/*
 * Checks that the VR renderer's gyro listener, started by enableGypsensor, turns rotation-vector
 * events into a sensor matrix and an initial yaw. startedRenderer registers a rotation sensor with
 * Robolectric's sensor manager, and send delivers one high-accuracy event to every listener.
 * Results are read from log lines under the VRRenderBase tag and from the static
 * VRRenderBase.mInitY.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.vr.VRRenderMgr;
import com.tencent.qqlive.mediaplayer.vr.render.VRRenderBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VRSensorListenerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

    private VRRenderMgr startedRenderer() {
        TencentVideo.init(ctx, "");
        // The sensor is added before enableGypsensor, which then registers exactly one listener.
        sensors.addSensor(rotation);
        VRRenderMgr renderer = new VRRenderMgr(ctx, null, 800, 600);
        renderer.enableGypsensor(true);
        return renderer;
    }

    private void send(float[] vector) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(vector).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    @Test
    public void gyroSensorHandsTheDisplayCorrectedRotationToTheRenderer() {
        VRRenderMgr renderer = startedRenderer();
        assertEquals(1, sensors.getListeners().size());

        // 45 degrees about the z axis
        float[] vector = {0f, 0f, (float) Math.sin(Math.PI / 8), (float) Math.cos(Math.PI / 8)};
        // The vector is a quaternion holding sin and cos of 22.5°, half the turn angle. Seven
        // identical readings are sent before the yaw is checked.
        for (int i = 0; i < 7; i++) {
            send(vector);
        }
        float[] matrix = new float[16];
        // The expected matrix is what getRotationMatrixFromVector gives for the same vector,
        // compared through its Arrays.toString text.
        SensorManager.getRotationMatrixFromVector(matrix, vector);
        assertTrue(logged("updateSensorMat " + Arrays.toString(matrix)));
        // A 45° turn about z gives an initial yaw of -45, within 0.01.
        assertEquals(-45f, VRRenderBase.mInitY, 0.01f);

        // With the display rotated by 90°, the matrix must be remapped with AXIS_Y and
        // AXIS_MINUS_X before it reaches the renderer.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        send(vector);
        float[] remapped = new float[16];
        SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped);
        assertTrue(logged("updateSensorMat " + Arrays.toString(remapped)));

        // Disabling the gyro unregisters the listener.
        renderer.enableGypsensor(false);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void initialYawAveragesAzimuthsOnBothSidesOfSouth() {
        startedRenderer();
        for (int i = 0; i < 7; i++) {
            double angle = Math.toRadians(i % 2 == 0 ? -179 : 179); // azimuth 179, -179, 179, ...
            send(new float[] {0f, 0f, (float) Math.sin(angle / 2), (float) Math.cos(angle / 2)});
        }
        // Four readings of 179 and three of -179 (taken as 181) average to 1259/7 ≈ 179.86. A
        // plain mean of the raw values would give 179/7 ≈ 25.6.
        assertEquals(179.86f, VRRenderBase.mInitY, 0.05f);
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("VRRenderBase").stream().anyMatch(l -> l.msg.equals(msg));
    }
}
