package bn.tazkir.tirmizi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, this project's host: the launcher activity named in the
 * manifest, as a user's tap on its icon would, then prints what the main screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Waits for the app's background threads and runs what they post to the main thread. */
    public static void settle() {
        for (int round = 0; round < 50; round++) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String name = thread.getClass().getName();
                if (name.startsWith("bn.tazkir.") || name.startsWith("app.reading.")) {
                    busy = true;
                    try {
                        thread.join(10_000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && idle) return;
        }
    }

    /** Launches the manifest's launcher activity and returns it once its background work is done. */
    public static Activity launch() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        settle();
        return controller.get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(activity.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("[" + tabs.getTabAt(i).getText() + "]");
        RecyclerView sections = activity.findViewById(R.id.view_pager).findViewById(R.id.main_list);
        for (int i = 0; i < sections.getChildCount(); i++)
            System.out.println("- " + ((TextView) sections.getChildAt(i)).getText().toString().replace('\n', ' '));
    }
}
