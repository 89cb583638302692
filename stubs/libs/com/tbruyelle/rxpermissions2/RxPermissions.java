// Stand-in for RxPermissions (written from this app's callers): asks the platform through a headless fragment and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Permissions already held are emitted at once; the others when the platform answers the request. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        RequestFragment fragment = null;
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                answers.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = fragment();
            }
            AsyncSubject<Permission> subject = AsyncSubject.create();
            fragment.subjects.put(name, subject);
            answers.add(subject);
            ask.add(name);
        }
        if (fragment != null) {
            // Asks as soon as requestEach is called, whereas RxPermissions waits until the result
            // is subscribed to.
            fragment.requestPermissions(ask.toArray(new String[0]), 42);
        }
        // merge emits permissions already held first, whereas RxPermissions concatenates and keeps
        // the order of the names.
        return Observable.merge(answers);
    }

    private RequestFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Receives the platform's answer and hands it to the waiting subjects. */
    public static class RequestFragment extends Fragment {
        final Map<String, AsyncSubject<Permission>> subjects = new HashMap<>();

        /**
         * requestCode is not checked here, whereas RxPermissions drops answers whose code is not
         * 42.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (permissions.length == 0) { // cancelled, e.g. while another request was pending: report the present state
                permissions = subjects.keySet().toArray(new String[0]);
                grantResults = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    grantResults[i] = ContextCompat.checkSelfPermission(getActivity(), permissions[i]);
                }
            }
            for (int i = 0; i < permissions.length; i++) {
                AsyncSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
