/*
 * Robolectric tests that drive FirebaseService directly and check what it leaves behind: the
 * tag-"Testing" log line, the toast, the notification, its channel and the intent behind its tap.
 * The tap intent is then used to start MainActivity, and the URL its WebView loaded is compared
 * with the pushed body. The launcher test checks that launching with no extra falls back to the
 * home page.
 */
package online.obderex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import online.obderex.www.Service.FirebaseService;
import online.obderex.www.common.Config;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String NEWS = "https://www.obderex.online/news";

    /**
     * JUnit builds a fresh instance per test, so each test gets a newly created service and starts
     * with an empty notification manager.
     */
    private final FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
    private final NotificationManager manager = service.getSystemService(NotificationManager.class);

    // The form in which FCM hands a notification message to the service.
    private void push(String title, String body) {
        Bundle bundle = new Bundle();
        // Setting this flag makes RemoteMessage report a notification payload, so the service
        // takes its notification branch instead of treating the bundle as data only.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Drains work posted to the main thread, so the toast and notification exist before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapIntent() {
        // Reads notification id 1 and unwraps its PendingIntent into the Intent it would fire when
        // tapped.
        return shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
    }

    private String pageShown(Intent intent) {
        // setup() runs the lifecycle through resume, so onCreate has already chosen and loaded a
        // URL.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
    }

    @Test
    public void refreshedTokenGoesToSendToServer() {
        // FCM finds the service through the manifest's MESSAGING_EVENT filter.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        assertEquals(FirebaseService.class.getName(),
                service.getPackageManager().resolveService(event, 0).serviceInfo.name);
        service.onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("Testing").stream().anyMatch(l -> l.msg.equals("token-1")));
    }

    @Test
    public void pushShowsToastAndNotificationThatOpensThePage() {
        // A bundle without notification keys must be ignored quietly; every assertion below
        // concerns only the second push.
        service.onMessageReceived(new RemoteMessage(new Bundle())); // data only: no notification
        push("News", NEWS);

        assertEquals("from " + NEWS, ShadowToast.getTextOfLatestToast());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NEWS, notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel "default" takes its name from the pushed title, here "News".
        assertEquals("News", manager.getNotificationChannel("default").getName());
        assertEquals(NEWS, pageShown(tapIntent()));
    }

    @Test
    public void secondPushReplacesTheFirst() {
        push("One", "https://www.obderex.online/1");
        push("Two", "https://www.obderex.online/2");

        // Both pushes use id 1, so the second replaces the first rather than adding another entry.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("https://www.obderex.online/2", tapIntent().getStringExtra(Config.STR_KEY));
    }

    @Test
    public void launcherOpensTheHomePage() {
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The launcher intent carries no STR_KEY extra, so MainActivity falls back to HOME_URL.
        assertEquals("https://www.obderex.online/", pageShown(launch));
    }
}
