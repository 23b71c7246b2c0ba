package com.norralix.primavera2018;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The image host, which the tests cannot reach: from now on Picasso's web images load as one plain
 * 1000x600 picture, so the screens that draw on a loaded image (the interactive maps) get one.
 */
public final class Images {

    private Images() {
    }

    public static void serve() throws ReflectiveOperationException {
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                return "https".equals(data.uri.getScheme()) || "http".equals(data.uri.getScheme());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                return new Result(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
    }

    /**
     * Backend.await for screens that wait for images: Picasso hands its results over after 200 ms
     * of the device clock, which stands still in a test unless moved on.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return Backend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
