package jp.co.weltalin.android.ychiebukuro;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's side of FCM, which Robolectric's device lacks (no Google Play services, no Firebase
 * set up): FirebaseInstanceId hands out the FCM token that the device holds for the app, which a
 * run sets in {@link #token} (robolectric.properties names this shadow).
 */
@Implements(FirebaseInstanceId.class)
public class FcmOnDevice {
    public static volatile String token = "fcm-token-of-this-device";

    @Implementation
    protected static void __staticInitializer__() {
        // its own set-up reads the Firebase app, which no device here has
    }

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        // made without its constructor, whose parameters are parts of a Firebase set-up
        try {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object allocator = unsafe.get(null);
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
}
