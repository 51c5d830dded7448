/*
 * Checks that the app's launcher entry opens RegistrationActivity showing the expected brand text
 * and the calling code, phone number and button views.
 */
package nu.bi.binuvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.datafree.connect.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheRegistrationScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is looked up from the package manager rather than named, so the test
        // follows whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume before the views are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(RegistrationActivity.class, activity.getClass());
        assertEquals("Welcome to datafree connect", ((TextView) activity.findViewById(R.id.reg_brand)).getText().toString());
        assertNotNull(activity.findViewById(R.id.reg_calling_code));
        assertNotNull(activity.findViewById(R.id.reg_phone_number));
        assertNotNull(activity.findViewById(R.id.reg_button));
    }
}
