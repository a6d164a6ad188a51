// Stands in for the runtime-permission helper (not served): asks the system for the permissions
// through the activity's result registry, which answers at once when all are granted already.
package f.c.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class j_2 {
    private final ComponentActivity activity;
    private String[] permissions = new String[0];

    private j_2(Activity activity) {
        this.activity = (ComponentActivity) activity;
    }

    public static j_2 m(Activity activity) {
        return new j_2(activity);
    }

    public j_2 g(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void h(d_2 callback) {
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permissions#" + System.nanoTime(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    boolean doNotAskAgain = false;
                    for (String permission : permissions) {
                        if (Boolean.TRUE.equals(result.get(permission))) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                            doNotAskAgain |= !activity.shouldShowRequestPermissionRationale(permission);
                        }
                    }
                    // Any refusal here yields only b, unlike the library, which also reports the
                    // permissions that were granted through a with false.
                    if (denied.isEmpty()) {
                        callback.a(granted, true);
                    } else {
                        callback.b(denied, doNotAskAgain);
                    }
                });
        launcher[0].launch(permissions);
    }

    /**
     * Opens this app's page in the system settings; the result comes back with request code 1025.
     */
    public static void j(Activity activity, List<String> permissions) {
        // The permissions argument is ignored: this stub always opens the app details page,
        // whereas the library can open a setting page that fits the permissions asked for.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 1025);
    }
}
