/*
 * Shows one notification for a character object passed in the start intent. Its text is a random
 * voice line, and tapping it opens PoffActivity. Extras set the small icon, whether the large icon
 * is drawn, the priority, and whether the notification is ongoing. The ongoing case also runs the
 * service in the foreground. Every path uses one notification id, so each start replaces the shown
 * notification and destroying the service removes it in either mode.
 */
package app.twinkle.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.fc2.blog9.zze128.poffxtwinkle.PoffActivity;

import app.twinkle.main.FleetGirlData;

import java.util.Random;

/**
 * 常駐通知のサービスです。通知をタッチすると PoffActivity が起動します。
 */
public class ResidentService extends Service {
    public static final String EXTRA_FLEETGIRL = "FLEETGIRL";
    public static final String EXTRA_TERMINATEPROTECT = "TERMINATEPROTECT";
    public static final String EXTRA_PRIORITY = "PRIORITY";
    public static final String EXTRA_SMALLICON = "SMALLICON";
    public static final String EXTRA_USEBIGICON = "USEBIGICON";
    /**
     * startForeground, notify and cancel all use this id, so onDestroy clears whichever
     * notification is showing.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The FLAG_UPDATE_CURRENT extra is required, and its voices array must not be empty,
        // because Random.nextInt throws for a bound of zero.
        FleetGirlData fleetGirl = (FleetGirlData) intent.getSerializableExtra(EXTRA_FLEETGIRL);
        Resources res = getResources();
        // getIdentifier returns 0 when no drawable has the given name.
        int imageId = res.getIdentifier(fleetGirl.imageName, "drawable", getPackageName());
        // 小さいアイコンの指定が無ければ艦船娘の画像を使う
        String smallIcon = intent.getStringExtra(EXTRA_SMALLICON);
        int smallIconId = (smallIcon == null) ? imageId : res.getIdentifier(smallIcon, "drawable", getPackageName());
        // Only the int 1 turns protection on; a missing extra reads as 0.
        boolean terminateProtect = intent.getIntExtra(EXTRA_TERMINATEPROTECT, 0) == 1;

        Intent poff = new Intent(this, PoffActivity.class);
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for request code 0, and
        // FLAG_IMMUTABLE keeps senders from filling in the intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "primary")
                .setSmallIcon(smallIconId)
                .setContentText(fleetGirl.voices[new Random().nextInt(fleetGirl.voices.length)])
                .setPriority(intent.getIntExtra(EXTRA_PRIORITY, NotificationCompat.PRIORITY_DEFAULT))
                .setOngoing(terminateProtect)
                .setContentIntent(PendingIntent.getActivity(this, 0, poff,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A missing extra reads as true, so the large icon is drawn unless it is turned off.
        if (intent.getBooleanExtra(EXTRA_USEBIGICON, true)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(res, imageId));
        }
        Notification notification = builder.build();
        if (terminateProtect) {
            // This answers the startForegroundService call that ServiceHelper makes for protected
            // starts on Android 8 and later.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
        }
        // 強制終了後は同じ内容で通知を出し直す
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Both calls run because the service does not record which of the two modes posted the
        // notification.
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
