// Stand-in for EasyPermissions (the served 3.0.0 lacks the Context overloads the code calls): Android's own permission API asks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Checks and asks for runtime permissions and sorts the answers into granted and denied. */
public class EasyPermissions {

    /** Hears which of the asked permissions were granted and which denied. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the activity's user for the permissions. When the system says a reason is due, the
     * rationale is shown first; declining it answers every permission denied. When all are held
     * already, the activity hears at once that all were granted. The answer comes to the
     * activity's onRequestPermissionsResult either way.
     */
    public static void requestPermissions(Context context, String rationale, int requestCode, String... perms) {
        Activity activity = activity(context);
        if (hasPermissions(activity, perms)) {
            activity.onRequestPermissionsResult(requestCode, perms, results(perms, PackageManager.PERMISSION_GRANTED));
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.onRequestPermissionsResult(
                        requestCode, perms, results(perms, PackageManager.PERMISSION_DENIED)))
                .show();
    }

    /** Sorts the answers and tells each receiver that is PermissionCallbacks: granted ones, then denied ones. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /** True when one of the permissions is denied and the system no longer asks for it ("don't ask again"). */
    public static boolean somePermissionPermanentlyDenied(Context context, List<String> perms) {
        Activity activity = activity(context);
        for (String perm : perms) {
            if (!hasPermissions(activity, perm) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    private static Activity activity(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("permissions are asked through an Activity, not " + context);
        }
        return (Activity) context;
    }

    private static int[] results(String[] perms, int result) {
        int[] results = new int[perms.length];
        Arrays.fill(results, result);
        return results;
    }
}
