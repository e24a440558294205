/*
 * Turns an opened push notification into an app launch. The push library pre-handles the intent,
 * and only when it returns a payload bundle is the launcher activity started in a new task with
 * that bundle and its JSON form attached. The push is then post-handled and an analytics event is
 * recorded.
 */
package com.eltaren.yumist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pushwoosh.internal.PushManagerImpl;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver{
  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent != null) {
      Bundle bundle = PushManagerImpl.preHandlePush(context, intent);
      if(bundle != null) {
        JSONObject pushBundle = PushManagerImpl.bundleToJSON(bundle);


        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        launchIntent.putExtras(bundle);
        // The receiving activity can read the whole payload as one JSON string under this key.
        launchIntent.putExtra( "PUSH_RECEIVE_EVENT", pushBundle.toString() );
        context.startActivity(launchIntent);

        PushManagerImpl.postHandlePush(context, intent);
        MyApplication.logMessage("NotificationReceiver::onReceive() Notification opened, tracking event in GA");
        MyApplication.sendEventHitWithContext(context, R.string.ga_category_pushwoosh, R.string.ga_action_push_opened , R.string.ga_label_push_actions);

      }
    }
  }
}
