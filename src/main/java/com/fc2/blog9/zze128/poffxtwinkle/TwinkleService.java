/*
 * Accessibility service that locks the screen when it receives a notification-state-changed event
 * from PoffActivity raised by a click action. serviceClassName exposes this class's fully
 * qualified name for other code to compare against.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.accessibilityservice.AccessibilityService;
import android.app.Service;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/*
 * PoffActivity から発生したクリックによる通知イベントを受け取り、
 * 画面をロックするアクセシビリティサービス
 */
public class TwinkleService extends AccessibilityService {

    /*##########################
     *
     * フィールド変数
     *
     ##########################*/

    /**
     * このサービスの完全修飾クラス名
     */
    public static String serviceClassName = TwinkleService.class.getName();

    /*#############################
     *
     * ライフサイクルメソッド
     *
     #############################*/
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start is requested.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){

    }

    /*############################################
     *
     * メソッドオーバーライド
     *
     * アクセシビリティイベントを受け取ったときに呼ばれる
     *
     #############################################*/
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The checks short-circuit left to right, so the class name is compared only for
        // notification events, and the action only when the class matches.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && // 通知の状態が変更された
                event.getClassName().equals(PoffActivity.activityClassName) && // 発生元がPoffActivity
                        event.getAction() == AccessibilityNodeInfo.ACTION_CLICK) { // クリック操作による
            // The boolean result of the lock request is ignored, so a refused lock passes
            // silently.
            this.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        }

    }

    @Override
    public void onInterrupt() {

    }

}
