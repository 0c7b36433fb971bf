/*
 * Receives Firebase Cloud Messaging callbacks and shows each message that has a notification part
 * as a toast and a system notification. A new token goes to SendToServer, which only logs it.
 * onMessageReceived passes title and body to sendNotify, which moves to the main thread to show
 * the toast and call sendNotification. sendNotification clears earlier notifications, puts the
 * body in a MainActivity launch intent under Config.STR_KEY, sets up the "default" channel and
 * posts under one fixed id.
 */
package online.obderex.www.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import online.obderex.www.MainActivity;
import online.obderex.www.R;
import online.obderex.www.common.Config;

public class FirebaseService extends FirebaseMessagingService {

    private static final String TAG = FirebaseService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull String token) {
        SendToServer(token);
        Log.d(TAG, "Refreshed Token: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // A data-only message has no notification part, so there is nothing to show.
        if (remoteMessage.getNotification() == null) return;
        sendNotify(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());

    }

    private void SendToServer(String token)
    {
        Log.d("Testing",token);


    }

    private void sendNotify(String title,final String body) {

        // Firebase delivers messages off the main thread, and a Toast needs a looper thread, so
        // the work is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "from " + body, Toast.LENGTH_SHORT).show();
                sendNotification(title,body,"");

            }
        });
    }

    private void sendNotification(String Title,String messageBody, String sound)
    {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, so at most one from this service is
        // visible at a time.
        manager.cancelAll();
        Log.d("fromm heart", messageBody);
        //body means url here.

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity reads the body from this extra; because the request code is always 0 and
        // FLAG_UPDATE_CURRENT is set, each new notification overwrites the extra in the shared
        // PendingIntent.
        intent.putExtra(Config.STR_KEY, messageBody);
        PendingIntent pendingIntent;
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
             pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String Channel_Id = "default";
        // Notification channels are required from Android 8.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(Channel_Id, "Default", NotificationManager.IMPORTANCE_HIGH);


            // Re-creating a channel with an existing id keeps its other settings but updates name
            // and description, so each message relabels the channel.
            channel.setDescription(messageBody);
            channel.enableLights(true);
            if (Title != null) channel.setName(Title);
            // Timings in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);

            manager.createNotificationChannel(channel);

        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, Channel_Id);
        // Before Android 8.0, priority and defaults control sound, vibration and heads-up display;
        // newer versions take these from the channel.
        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(Title)
                .setContentText(messageBody)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX);

        Log.d("last part", Config.STR_KEY);
        // The fixed id 1 replaces any earlier notification with that id instead of adding another.
        manager.notify(1, notificationBuilder.build());
    }

    private void handleMessage(String message){

        Intent pushNotify = new Intent(Config.STR_PUSH);
        pushNotify.putExtra(Config.Str_Message,message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotify);

    }
}
