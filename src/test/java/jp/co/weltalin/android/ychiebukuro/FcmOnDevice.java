/*
 * Shadows FirebaseInstanceId so that the app can read and rotate an FCM token under Robolectric
 * without any Firebase set-up. getInstance builds the object without its constructor and attaches
 * this shadow; getInstanceId reports whatever the static token holds at the time of the call.
 * deleteInstanceId replaces that token with a random one and posts its delivery to the app's
 * messaging service on the main looper. All tests share the static token, so a value set in one
 * test stays until it is changed.
 */
package jp.co.weltalin.android.ychiebukuro;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.UUID;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's side of FCM, which Robolectric's device lacks (no Google Play services, no Firebase
 * set up): FirebaseInstanceId hands out the FCM token that the device holds for the app, which a
 * run sets in {@link #token} (robolectric.properties names this shadow); deleteInstanceId drops it,
 * and the device makes a new one and hands it to the app's FirebaseMessagingService.
 */
@Implements(FirebaseInstanceId.class)
public class FcmOnDevice {
    /**
     * Volatile, so a write from the test thread is seen by whichever thread later calls
     * getInstanceId.
     */
    public static volatile String token = "fcm-token-of-this-device";

    /**
     * An empty static initializer keeps the class loadable.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // its own set-up reads the Firebase app, which no device here has
    }

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        // made without its constructor, whose parameters are parts of a Firebase set-up
        try {
            // Unsafe.allocateInstance makes the object with every field at its default and no
            // constructor run; it is reached by reflection because sun.misc.Unsafe is not a public
            // API.
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object allocator = unsafe.get(null);
            // Without the $$robo$init call the instance has no shadow attached, and the
            // implementations below would not stand in for its methods.
            FirebaseInstanceId instance = (FirebaseInstanceId) allocator.getClass()
                    .getMethod("allocateInstance", Class.class).invoke(allocator, FirebaseInstanceId.class);
            // what the instrumented constructor would do first: attach this shadow
            MethodHandles.privateLookupIn(FirebaseInstanceId.class, MethodHandles.lookup())
                    .findVirtual(FirebaseInstanceId.class, "$$robo$init", MethodType.methodType(void.class))
                    .invoke(instance);
            return instance;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        // The token is read once, so a rotation after this call does not change a result already
        // handed out.
        String current = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return "this-device";
            }

            @Override
            public String getToken() {
                return current;
            }
        });
    }

    /**
     * The new token goes to the service that the manifest names for MESSAGING_EVENT, on the main
     * looper: a test has it delivered when it runs the looper.
     */
    @Implementation
    protected void deleteInstanceId() {
        // The field changes at once, so getInstanceId sees the new token before the service does;
        // the service only gets it when the test runs the main looper.
        String fresh = token = "fcm-token-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(AppRun.app().getPackageName());
            // The service class is whichever one the app's manifest matches to the MESSAGING_EVENT
            // action, and a new instance of it is created for each rotation.
            String service = AppRun.app().getPackageManager().resolveService(event, 0).serviceInfo.name;
            try {
                Robolectric.buildService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).create().get()
                        .onNewToken(fresh);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
