/*
 * Java wrapper around a native library that collects bitmaps, can undo the last one, returns a
 * breadcrumb bitmap and glues them together into a saved file. The native state sits behind a
 * ByteBuffer handle created in the constructor and passed into every native call. recycle releases
 * that state and nulls the field, so any later call passes a null handle.
 */
package net.cyrinia.belezuca.graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class CompositeBitmap {
    static {
        // Loads the native library once when the class initializes, before any native method can
        // run.
        System.loadLibrary("compositebmp");
    }
    
    // Handle to the native instance
    private ByteBuffer instance;
    
    private CompositeBitmap(float minBreadcrumbScaleRatio) {
        instance = nativeCreateInstance(minBreadcrumbScaleRatio); 
    }
    
    /**
     * Only way to get an instance, since the constructor is private.
     */
    public static CompositeBitmap create(float minBreadcrumbScaleRatio) {
        return new CompositeBitmap(minBreadcrumbScaleRatio);
    }
    
    public boolean appendBitmap(byte[] data) {
        return nativeAppendBitmap(instance, data);
    }
    
    public void undoLastBitmap() {
        nativeUndoLastBitmap(instance);
    }
    
    public int getBitmapCount() {
        return nativeGetBitmapCount(instance);
    }
    
    public Bitmap getBreadcrumb(float minDimen) {
        return nativeGetBreadcrumb(instance, minDimen);
    }
    
    public boolean glueTogetherAndSave(String filename) {
        return nativeGlueTogetherAndSave(instance, filename);
    }
    
    public void recycle() {
        nativeRecycle(instance);
        // Dropping the handle keeps the released native state from being reached through this
        // object.
        instance = null;
    }
    
    private static native ByteBuffer nativeCreateInstance(float minBreadcrumbScaleRatio);
    
    private static native boolean nativeAppendBitmap(ByteBuffer instance, byte[] data);
    
    private static native void nativeUndoLastBitmap(ByteBuffer instance);
    
    private static native int nativeGetBitmapCount(ByteBuffer instance);
    
    private static native Bitmap nativeGetBreadcrumb(ByteBuffer instance, float minDimen);
    
    private static native boolean nativeGlueTogetherAndSave(ByteBuffer instance, String filename);
    
    private static native void nativeRecycle(ByteBuffer instance);
}
