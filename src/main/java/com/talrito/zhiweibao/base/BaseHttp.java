package com.talrito.zhiweibao.base;

import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.utils.SPUtil;
import com.talrito.zhiweibao.utils.ShowJson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds httpApi on AppConfig.BaseUrl[0]. Every request carries the stored uid in the header
 * "uid", read when the request is sent, so a new uid from a login is used at once.
 */
public class BaseHttp {
    protected HttpApi httpApi;

    protected BaseHttp() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new ShowJson());
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("uid", SPUtil.getString(Constant.uid, "")).build()))
                .addInterceptor(logging)
                .build();
        httpApi = new Retrofit.Builder()
                .baseUrl(AppConfig.BaseUrl[0])
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(HttpApi.class);
    }
}
