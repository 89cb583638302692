/*
 * Reports whether the app may post notifications, choosing by API level between two reflective
 * checks on hidden system APIs. From API 26 it asks the notification service directly; below that
 * it asks app ops about the notification op. Failures resolve differently: the older path answers
 * false, the newer one true.
 */
package com.talrito.zhiweibao.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppUtils {

    public static class Permission {
        private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
        private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

        public static boolean isNotifyEnabled(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                return isEnableV26(context);
            } else {
                return isEnabledV19(context);
            }
        }

        @RequiresApi(api = 19)
        private static boolean isEnabledV19(Context context) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                // Looks up checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant
                // by name; either lookup failing lands in the catch and gives false.
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // The field is static, so the argument to get is ignored and the op code comes
                // from the class.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Enabled only when the mode for this uid and package is MODE_ALLOWED; every other
                // mode gives false.
                return (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private static boolean isEnableV26(Context context) {

            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // getService is not public on NotificationManager, so setAccessible is needed
                // before it returns the backing service object.
                Method superMethod = notificationManager.getClass().getDeclaredMethod("getService");
                superMethod.setAccessible(true);
                Object invoke = superMethod.invoke(notificationManager);
                // Looked up on the service's runtime class, taking package name then uid.
                Method currentMethod = invoke.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
                currentMethod.setAccessible(true);
                return (Boolean) currentMethod.invoke(invoke, pkg, uid);
            } catch (Exception e) {
                // Any reflection failure counts as enabled.
                return true;
            }
        }
    }
}
