/*
 * Turns a push broadcast into a system notification. For the "com.ralbemex.credit.push_service"
 * action it parses the JSON in the "com.avos.avoscloud.Data" extra, reading title, alert and a
 * data object with type, value and value2. The notification's tap opens MainActivity with those
 * values as extras. Any exception, including a missing key or extra, is caught and printed, and no
 * notification is posted.
 */
package com.ralbemex.credit;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralbemex.chazhengxin.R;

import java.util.Random;

import org.json.JSONObject;

public class LeanCloudReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ralbemex.credit.push_service".equals(action)) {
            try {
                // getString and getInt throw when a key is absent, so every one of these keys must
                // be present or the whole push is dropped.
                JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                String title = json.getString("title");
                String alert = json.getString("alert");
                JSONObject customObj = json.getJSONObject("data");
                int valueType = customObj.getInt("type");
                String valueData = customObj.getString("value");
                String valueData2 = customObj.getString("value2");
                Intent newIntent = new Intent();
                // Only types 0 through 99999 produce a notification; others are ignored.
                if (valueType >= 0 && valueType <= 99999) {
                    newIntent.setClass(context.getApplicationContext(), MainActivity.class);
                    newIntent.putExtra("PUSH_VALUE_TYPE_KEY", valueType);
                    // The title, not the alert text, is sent under PUSH_ALERT_KEY; the alert
                    // appears only as the notification text.
                    newIntent.putExtra("PUSH_ALERT_KEY", title);
                    newIntent.putExtra("PUSH_DATA_KEY", valueData);
                    newIntent.putExtra("PUSH_DATA2_KEY", valueData2);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (newIntent != null) {
                        Random random = new Random();
                        // A random value in [0, 999999) is both the PendingIntent request code and
                        // the notification id, so separate pushes usually get separate entries; a
                        // repeated value replaces the earlier one, and FLAG_UPDATE_CURRENT then
                        // updates its extras.
                        int requestCode = random.nextInt(999999);
                        PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.logo)
                                .setContentTitle(title)
                                .setContentText(alert)
                                .setAutoCancel(true)
                                .setContentIntent(pi);
                        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(requestCode, builder.build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

}
