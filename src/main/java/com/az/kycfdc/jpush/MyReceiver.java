/*
 * Handles push broadcasts by reading the alert text from the intent extras and logging it. If the
 * main activity's fragment has a non-null isSeq, it calls setImageGift. When the action is the
 * notification-opened one, it also starts PushActivity with the text under the extra "tuisong".
 */
package com.az.kycfdc.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.az.kycfdc.activity.MainActivity;
import com.az.kycfdc.activity.PushActivity;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing context, intent, extras bundle or alert text ends handling quietly, so a
        // broadcast without alert text never reaches the gift update or the screen launch.
        if(context == null || intent==null){
            return;
        }
        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return;
        }
        //Bundle.getString() 接受消息内容
        String bStr = bundle.getString("cn.jpush.android.ALERT");
        if(bStr == null){
            return;
        }
        Log.e("JPushInterface",bStr);
        // This runs for every broadcast that carries alert text, whether or not the notification
        // was opened.
        if(MainActivity.PlaceholderFragment.isSeq != null){
            MainActivity.PlaceholderFragment.setImageGift();
        }
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Intent in = new Intent(context,PushActivity.class);//自定义打开的界面
            // A receiver's context is not an Activity, so Android requires NEW_TASK to start a
            // screen from it.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("tuisong", bStr);
            context.startActivity(in);
        }
    }

}
