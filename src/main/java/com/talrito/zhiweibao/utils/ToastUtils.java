/*
 * Shows a short toast using the view_custom_toast layout with white message text, centred or
 * raised from the bottom. makeToast and makeToastDown share timeShow, so a call from either within
 * 3000 ms of the last toast either showed is silently dropped. makeToastNoTime neither checks nor
 * updates timeShow.
 */
package com.talrito.zhiweibao.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.zhiweibao.R;

public class ToastUtils {

    private static long timeShow = 0;

    public static void makeToast(Context context,String msg){

        // A toast shown at 0 ms blocks calls up to 2999 ms; a call at 3000 ms passes.
        if(System.currentTimeMillis()-timeShow<3000){
            return;
        }

        // Stamped before the view is built, so even a failure during inflation starts the 3 s
        // wait.
        timeShow = System.currentTimeMillis();

        LayoutInflater inflater =  (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params on the layout's root are ignored.
        View toast_view = inflater.inflate(R.layout.view_custom_toast, null);
        TextView msg_tv = toast_view.findViewById(R.id.toast_msg);
        msg_tv.setText(msg);
        msg_tv.setTextColor(Color.parseColor("#FFFFFF"));
        //动态注册布局 设置吐丝
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toast_view);
        toast.show();
    }


    public static void makeToastDown(Context context,String msg){

        if(System.currentTimeMillis()-timeShow<3000){
            return;
        }
        timeShow = System.currentTimeMillis();

        LayoutInflater inflater =  (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toast_view = inflater.inflate(R.layout.view_custom_toast, null);
        TextView msg_tv = toast_view.findViewById(R.id.toast_msg);
        msg_tv.setText(msg);
        msg_tv.setTextColor(Color.parseColor("#FFFFFF"));
        //动态注册布局 设置吐丝
        Toast toast = new Toast(context);
        // Bottom-aligned, 160 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toast_view);
        toast.show();
    }

    public static void makeToastNoTime(Context context,String msg){

        LayoutInflater inflater =  (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toast_view = inflater.inflate(R.layout.view_custom_toast, null);
        TextView msg_tv = toast_view.findViewById(R.id.toast_msg);
        msg_tv.setText(msg);
        msg_tv.setTextColor(Color.parseColor("#FFFFFF"));
        //动态注册布局 设置吐丝
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toast_view);
        toast.show();
    }
}
