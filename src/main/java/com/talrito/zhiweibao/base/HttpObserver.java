/*
 * Base subscriber for HttpApi streams that unwraps each BaseResult by its code. Code 200 goes to
 * onResult(data), or to onResult() when data is null. Other codes except 501 may show a toast with
 * the message and then reach onError, while 501 is dropped. Replies are ignored once a bound
 * Activity is finishing or destroyed, or a bound Dialog is hidden. The stored Disposable lets
 * callers cancel the request.
 */
package com.talrito.zhiweibao.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.ToastUtils;
import com.talrito.zhiweibao.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class HttpObserver<T> implements Observer<BaseResult<T>>, Disposable {

    final AtomicReference<Disposable> subscription = new AtomicReference<>();
    private Activity activity; // 用来判断界面是否被销毁
    private Dialog dialog;
    /**
     * Static, so toggling it changes toasting for every HttpObserver at once.
     */
    public static boolean isToastErr = true;

    protected HttpObserver() {
    }

    public HttpObserver(Object object) {
        if (object instanceof Activity) {
            this.activity = (Activity) object;
        } else if (object instanceof Dialog) {
            this.dialog = (Dialog) object;
        }
    }

    /**
     * setOnce keeps only the first Disposable, so onStart runs once. If dispose was called
     * earlier, the incoming Disposable is disposed instead.
     */
    public final void onSubscribe(@NonNull Disposable d) {
        if (EndConsumerHelper.setOnce(this.subscription, d, this.getClass())) {
            this.onStart();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNext(BaseResult<T> baseResult) {
        // 界面已销毁或弹窗已关闭时不再回调
        if (activity != null) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        } else if (dialog != null && !dialog.isShowing()) {
            return;
        }
        if (baseResult.getCode() == 501) {
            // 501 时不做任何处理
        } else if (baseResult.getCode() != 200) {
            if (isToastErr) ToastUtils.makeToast(Utils.getContext(), baseResult.getMessage());
            onError(new Throwable(""));
        } else if (baseResult.getData() == null) {
            this.onResult();
        } else {
            this.onResult(baseResult.getData());
        }
    }

    protected abstract void onResult(T data);

    protected abstract void onResult();

    public void onError(Throwable throwable) {
        if (throwable.getLocalizedMessage() != null) {
            LogUtils.e(throwable.getLocalizedMessage());
        }
        if (throwable.getMessage() != null) {
            LogUtils.e(throwable.getMessage());
        }
    }

    /**
     * onComplete skips the Activity and Dialog check, so onOver runs even for a closed screen. An
     * upstream error ends the stream without calling onOver.
     */
    public void onComplete() {
        this.onOver();
    }

    protected abstract void onOver();

    protected void onStart() {
    }

    public final boolean isDisposed() {
        return this.subscription.get() == DisposableHelper.DISPOSED;
    }

    public final void dispose() {
        DisposableHelper.dispose(this.subscription);
    }
}
