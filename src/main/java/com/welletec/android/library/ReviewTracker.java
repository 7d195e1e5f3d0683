package com.welletec.android.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Registered as the accelerometer's listener between resume and pause; hands review answers to
 * the engine. inputEnabled is written on the engine's thread and takes effect, for the
 * accelerometer and touch alike, when applyInputEnabled runs on the main thread.
 */
public class ReviewTracker implements SensorEventListener {
    public volatile boolean inputEnabled = true;
    private boolean inputApplied = true;
    private boolean active = false;

    void setActive(boolean inActive) {
        active = inActive;
    }

    void applyInputEnabled() {
        inputApplied = inputEnabled;
    }

    public boolean acceptsInput() {
        return inputApplied;
    }

    void recordResponse(int inResponse) {
        Gateway.inputResponseToAskForReview(inResponse);
    }

    @Override
    public void onSensorChanged(SensorEvent inEvent) {
        if (active && inputApplied) {
            Gateway.inputAccelerometerUpdate(inEvent.values[0], inEvent.values[1], inEvent.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor inSensor, int inAccuracy) {
    }
}
