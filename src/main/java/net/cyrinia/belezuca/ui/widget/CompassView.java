/*
 * Sensor events set heading and redraw the view, and setTarget redraws it too. onDraw reads the
 * device location from LocationRetriever on every frame and builds an upward-pointing arrow. It
 * then rotates the canvas by the bearing to the target minus the heading.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import net.cyrinia.belezuca.utils.LocationRetriever;

/**
 * An arrow that points from the device towards a target location: the bearing from the last
 * known device location to the target, turned by the device heading (rotation vector sensor)
 * while the view is attached. Without a target it draws nothing.
 */
public class CompassView extends View implements SensorEventListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    /**
     * Both arrays are reused on every sensor event, for the rotation matrix and for azimuth, pitch
     * and roll.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    private Location target;
    private float heading;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setTarget(Location target) {
        this.target = target;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            // Without this sensor the heading stays 0, so the arrow gives the bearing as if the
            // top of the view faced north.
            sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensors != null) {
            // Unregistering on detach stops sensor updates to a view that is no longer attached.
            sensors.unregisterListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Azimuth comes in radians from -π to π, which gives -180 to 180 degrees.
        heading = (float) Math.toDegrees(orientation[0]);
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null) {
            return;
        }
        Location here = LocationRetriever.getInstance().getBestLastKnownLocation();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 0.9 keeps a margin inside the smaller half-side: a 200 by 100 view gives cx 100, cy
        // 50 and r 45.
        float r = Math.min(cx, cy) * 0.9f;

        arrow.reset();
        // The tip is at the top, the two back corners at the bottom, and a notch sits halfway down
        // the back.
        arrow.moveTo(cx, cy - r);
        arrow.lineTo(cx + r * 0.5f, cy + r);
        arrow.lineTo(cx, cy + r * 0.5f);
        arrow.lineTo(cx - r * 0.5f, cy + r);
        arrow.close();

        canvas.save();
        // Example: a target due east (bearing 90) with the device heading 30 degrees turns the
        // canvas 60 degrees clockwise.
        canvas.rotate(here.bearingTo(target) - heading, cx, cy);
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}
