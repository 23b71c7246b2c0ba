package com.norralix.primavera2018.accessControl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Shows the camera in a SurfaceView and hands each QR code read to the listener on the main
 * thread, with the detector and camera set up as in GameQRScanActivity. The detector sees the
 * same code on every frame, so a code is handed on once, and again only after release().
 */
public class QRScanner {

    public interface OnCodeListener {
        void onCode(String code);
    }

    private final Context mContext;
    private final SurfaceView cameraView;
    private final CameraSource cameraSource;
    private boolean surfaceReady = false;
    private String curr_qr = "";

    public QRScanner(Context context, SurfaceView cameraView, final OnCodeListener listener) {
        this.mContext = context.getApplicationContext();
        this.cameraView = cameraView;
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(mContext).setBarcodeFormats(Barcode.QR_CODE).build();
        cameraSource = new CameraSource.Builder(mContext, barcodeDetector).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() == 0) {
                    return;
                }
                // Detections arrive off the main thread; curr_qr is read and written only on it.
                final String qr = barcodes.valueAt(0).displayValue;
                QRScanner.this.cameraView.post(new Runnable() {
                    public void run() {
                        if (!qr.equals("") && !qr.equals(curr_qr)) {
                            curr_qr = qr;
                            listener.onCode(qr);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the preview once the surface exists and the camera permission is granted; the
     * screen calls it again when the permission is granted later.
     */
    public void start() {
        if (!surfaceReady || ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            cameraSource.start(cameraView.getHolder());
        } catch (IOException err) {
            Log.e("CAMERA SOURCE", err.getMessage());
        }
    }

    /**
     * Lets the last code be handed on again, e.g. after its request failed.
     */
    public void release() {
        curr_qr = "";
    }
}
