package com.norralix.primavera2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as its host would: the device facts the app reads (a signed package), building
 * the activities that the app itself starts, and running the main looper while requests complete.
 */
public final class Host {

    private Host() {
    }

    /**
     * A device install is signed, and a device starts the manifest's content providers (Picasso's
     * among them); Robolectric does neither by itself.
     */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("0a0b0c")};
        return app;
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the looper until the app starts an activity (returned) or is quiet for quietMillis. */
    public static Intent settle(long quietMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + quietMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits (30 s at most) for the app to start the given activity, builds and returns it. */
    public static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent started = settle(30000);
        if (started == null || !started.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", the app started " + started);
        }
        return screen.cast(launch(started));
    }

    /**
     * Hands the result that a finished screen set back to the screen that started it for a
     * result, its data passed through a Parcel as between the screens of a device.
     */
    public static void result(Activity starter, Activity done) {
        Intent data = shadowOf(done).getResultIntent();
        if (data != null) {
            android.os.Parcel parcel = android.os.Parcel.obtain();
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            data = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            data.setExtrasClassLoader(starter.getClassLoader());
        }
        shadowOf(starter).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
