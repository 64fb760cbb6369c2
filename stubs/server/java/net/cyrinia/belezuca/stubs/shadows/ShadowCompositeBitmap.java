/*
 * Stand-in for the native library "compositebmp" (which can't be had here): a Robolectric shadow
 * of graphics.CompositeBitmap doing the same work in Java with android.graphics. The receipt
 * pictures are decoded, kept in order, shown as a breadcrumb and glued one under the other into a
 * JPEG file. Registered in robolectric.properties (shadows=).
 */
package net.cyrinia.belezuca.stubs.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyrinia.belezuca.graphics.CompositeBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CompositeBitmap.class)
public class ShadowCompositeBitmap {

    /** The parts of one composite, by the handle handed to the Java class. */
    private static final Map<ByteBuffer, Instance> INSTANCES = new HashMap<ByteBuffer, Instance>();
    private static int nextHandle = 1;

    private static class Instance {
        final float minBreadcrumbScaleRatio;
        final List<Bitmap> parts = new ArrayList<Bitmap>();

        Instance(float minBreadcrumbScaleRatio) {
            this.minBreadcrumbScaleRatio = minBreadcrumbScaleRatio;
        }
    }

    private static synchronized Instance get(ByteBuffer handle) {
        Instance instance = handle == null ? null : INSTANCES.get(handle);
        if (instance == null) {
            throw new IllegalStateException("composite bitmap already recycled");
        }
        return instance;
    }

    @Implementation
    protected static synchronized ByteBuffer nativeCreateInstance(float minBreadcrumbScaleRatio) {
        ByteBuffer handle = ByteBuffer.allocate(4);
        handle.putInt(0, nextHandle++);
        INSTANCES.put(handle, new Instance(minBreadcrumbScaleRatio));
        return handle;
    }

    /**
     * Decodes the JPEG of one shot; a shot that can't be decoded is refused.
     */
    @Implementation
    protected static boolean nativeAppendBitmap(ByteBuffer handle, byte[] data) {
        Instance instance = get(handle);
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return false;
        }
        synchronized (instance) {
            instance.parts.add(bitmap);
        }
        return true;
    }

    @Implementation
    protected static void nativeUndoLastBitmap(ByteBuffer handle) {
        Instance instance = get(handle);
        synchronized (instance) {
            if (!instance.parts.isEmpty()) {
                instance.parts.remove(instance.parts.size() - 1).recycle();
            }
        }
    }

    @Implementation
    protected static int nativeGetBitmapCount(ByteBuffer handle) {
        Instance instance = get(handle);
        synchronized (instance) {
            return instance.parts.size();
        }
    }

    /**
     * The glued receipt shrunk to fit a frame of the given aspect ratio (width / height), but
     * never below the minimum scale: a receipt too long for that shows its last part, where the
     * next shot joins.
     */
    @Implementation
    protected static Bitmap nativeGetBreadcrumb(ByteBuffer handle, float aspectRatio) {
        Instance instance = get(handle);
        Bitmap glued;
        synchronized (instance) {
            glued = glue(instance.parts);
        }
        if (glued == null) {
            return null;
        }
        int width = glued.getWidth();
        int height = glued.getHeight();
        float scale = 1f;
        if (aspectRatio > 0) {
            float fit = Math.min(1f, width / aspectRatio / height);
            scale = Math.max(fit, Math.min(1f, instance.minBreadcrumbScaleRatio));
        }
        int outWidth = Math.max(1, Math.round(width * scale));
        int outHeight = Math.max(1, Math.round(height * scale));
        if (aspectRatio > 0) {
            outHeight = Math.min(outHeight, Math.max(1, Math.round(outWidth / aspectRatio)));
        }
        Bitmap breadcrumb = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(breadcrumb);
        int shownHeight = Math.round(outHeight / scale);
        Rect src = new Rect(0, height - Math.min(height, shownHeight), width, height);
        canvas.drawBitmap(glued, src, new Rect(0, 0, outWidth, outHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        glued.recycle();
        return breadcrumb;
    }

    @Implementation
    protected static boolean nativeGlueTogetherAndSave(ByteBuffer handle, String filename) {
        Instance instance = get(handle);
        Bitmap glued;
        synchronized (instance) {
            glued = glue(instance.parts);
        }
        if (glued == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            return glued.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            glued.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Implementation
    protected static synchronized void nativeRecycle(ByteBuffer handle) {
        Instance instance = handle == null ? null : INSTANCES.remove(handle);
        if (instance != null) {
            for (Bitmap part : instance.parts) {
                part.recycle();
            }
            instance.parts.clear();
        }
    }

    /**
     * The parts one under the other, each scaled to the width of the first; null when empty.
     */
    private static Bitmap glue(List<Bitmap> parts) {
        if (parts.isEmpty()) {
            return null;
        }
        int width = parts.get(0).getWidth();
        int height = 0;
        for (Bitmap part : parts) {
            height += Math.round((float) part.getHeight() * width / part.getWidth());
        }
        Bitmap glued = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(glued);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (Bitmap part : parts) {
            int partHeight = Math.round((float) part.getHeight() * width / part.getWidth());
            canvas.drawBitmap(part, null, new Rect(0, top, width, top + partHeight), paint);
            top += partHeight;
        }
        return glued;
    }
}
