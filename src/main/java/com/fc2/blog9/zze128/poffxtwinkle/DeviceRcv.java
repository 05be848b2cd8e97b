package com.fc2.blog9.zze128.poffxtwinkle;

import android.app.admin.DeviceAdminReceiver;

/**
 * デバイス管理者の受信クラス（PoffActivity の lockNow に使います）
 */
public class DeviceRcv extends DeviceAdminReceiver {
}
