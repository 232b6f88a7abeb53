// Stand-in for EasyPermissions (pub.devrel:easypermissions, not served as it is used here): a small working
// replacement. hasPermissions checks each permission for real (ContextCompat.checkSelfPermission);
// requestPermissions asks for them for real (ActivityCompat.requestPermissions, or a framework Fragment's
// requestPermissions), without a rationale dialog; onRequestPermissionsResult hands the granted and the
// denied lists to each receiver that implements PermissionCallbacks, then, when all were granted, calls the
// receiver's method annotated @AfterPermissionGranted(requestCode) by reflection. Written from the app's
// callers (MainActivity, CheckDBUpdateService, BluetoothReceiver, CustomCourseList,
// CustomQuestionEditFragment); only the members they use.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class EasyPermissions {

    private static final String TAG = "EasyPermissions";

    /** What a receiver of permission results is told. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    /** True when every one of the permissions is granted to this app. */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks the system for the permissions on behalf of the activity; the rationale is only logged. */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        Log.i(TAG, "Requesting " + java.util.Arrays.toString(perms) + ": " + rationale);
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /** Asks the system for the permissions on behalf of the fragment; the rationale is only logged. */
    public static void requestPermissions(Fragment fragment, String rationale, int requestCode, String... perms) {
        Log.i(TAG, "Requesting " + java.util.Arrays.toString(perms) + ": " + rationale);
        fragment.requestPermissions(perms, requestCode);
    }

    /**
     * Splits the answer into granted and denied permissions, tells each receiver that implements
     * PermissionCallbacks (granted list first, if not empty, then denied list, if not empty), and when
     * nothing was denied calls each receiver's @AfterPermissionGranted(requestCode) method.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
        if (!granted.isEmpty() && denied.isEmpty()) {
            for (Object receiver : receivers) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        if (receiver == null) {
            return;
        }
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation == null || annotation.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new RuntimeException("Cannot call method " + method.getName()
                            + ": @AfterPermissionGranted methods take no arguments");
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Cannot call @AfterPermissionGranted method " + method.getName(), e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
    }
}
