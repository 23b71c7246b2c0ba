package com.norralix.primavera2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The camera's side of a scanner screen (there is no camera here): hands a QR code to the barcode
 * detector's processor that the screen set up, as the camera source does with what it detects in
 * a frame. The processor is reached from the screen and from its camera preview's surface
 * callbacks, through the objects they hold (the camera source, its detector).
 */
public final class Camera {

    private Camera() {
    }

    @SuppressWarnings("unchecked")
    public static void scan(Activity screen, String code) throws Exception {
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) find(screen, 4);
        for (SurfaceView preview : previews(screen.getWindow().getDecorView())) {
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                processor = processor != null ? processor : (Detector.Processor<Barcode>) find(callback, 5);
            }
        }
        if (processor == null) {
            throw new AssertionError(screen.getClass().getSimpleName() + " set up no barcode processor");
        }
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<SurfaceView> previews(View view) {
        java.util.List<SurfaceView> found = new java.util.ArrayList<>();
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(previews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The first Detector.Processor held by from, or by what it holds of the app or vision. */
    private static Object find(Object from, int depth) throws IllegalAccessException {
        if (from instanceof Detector.Processor) {
            return from;
        }
        if (from == null || depth == 0) {
            return null;
        }
        for (Class<?> type = from.getClass(); followed(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    Object value = field.get(from);
                    Object found = value != null && followed(value.getClass()) ? find(value, depth - 1) : null;
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static boolean followed(Class<?> type) {
        return type != null && (type.getName().startsWith("com.norralix.") || type.getName().startsWith("com.google.android.gms.vision."));
    }
}
