// Starts the app as a user would: HomeActivity under Robolectric, the app's host here, against the portal
// stand-in; prints what the home screen shows. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package stub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.HomeActivity;
import com.quamelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Portal.start();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListView list = home.findViewById(R.id.listView);
            for (int i = 0; i < 200 && list.getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            System.out.println("== " + home.getTitle() + " ==");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
            }
            System.out.println(((TextView) home.findViewById(R.id.txtVersion)).getText());
        } finally {
            Portal.stop();
        }
    }
}
