/*
 * Declares the app's Retrofit HTTP endpoints. Retrofit turns each method into a request and emits
 * the JSON reply, wrapped in BaseResult<T>, through an RxJava Observable. Most calls share the
 * relative path api/rest, and the server tells them apart only by the method query value the
 * caller passes. The rest use their own paths, such as api/init, login/account_login or
 * share/share_qr. Most methods also put a pj value in the URL, and two of them, weChatLogin and
 * register, send form fields in a POST body. Subscribers such as HttpObserver then read the code,
 * message and data of each BaseResult.
 */
package com.talrito.zhiweibao.base;

import com.amap.api.maps.model.LatLng;
import com.talrito.zhiweibao.model.AIService;
import com.talrito.zhiweibao.model.CheckPhoneNumber;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.model.FriendListNew;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.LocationList;
import com.talrito.zhiweibao.model.MoneyList;
import com.talrito.zhiweibao.model.NewPayListModel;
import com.talrito.zhiweibao.model.SOSListDate;
import com.talrito.zhiweibao.model.SendSMSModel;
import com.talrito.zhiweibao.model.ShareImgUrl;
import com.talrito.zhiweibao.model.ShareModel;
import com.talrito.zhiweibao.model.SwModel;
import com.talrito.zhiweibao.model.UpDate;
import com.talrito.zhiweibao.model.UserInfo;
import com.talrito.zhiweibao.model.WeChatOrder;
import com.talrito.zhiweibao.model.XcxId;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpApi {

    /**
     * The record id goes out under the key id. The reply is parsed as SOSListDate, the same type
     * that addSOSUser, sendHelp and getSOSList return.
     */
    @GET("api/rest")
    Observable<BaseResult<SOSListDate>> deleteSos(@Query("method") String method,
                                                  @Query("id") String deleteId,
                                                  @Query("pj") String pj);
    /**
     * Although the parameter is named deleteId, its value is sent under friend_uid, the key
     * editUserNick also uses for a friend. The reply is parsed as SOSListDate.
     */
    @GET("api/rest")
    Observable<BaseResult<SOSListDate>> deleteFriend(@Query("method") String method,
                                                     @Query("friend_uid") String deleteId,
                                                     @Query("pj") String pj);

    /**
     * Name and tel travel in the query string of a GET, so Retrofit percent-encodes characters
     * such as spaces or Chinese text in name before sending.
     */
    @GET("api/rest")
    Observable<BaseResult<SOSListDate>> addSOSUser(@Query("method") String method,
                                                   @Query("name") String name,
                                                   @Query("tel") String tel,
                                                   @Query("pj") String pj);

    /**
     * The number to check goes out under tel, and the outcome comes back as a CheckPhoneNumber in
     * the data field.
     */
    @GET("api/rest")
    Observable<BaseResult<CheckPhoneNumber>> checkPhoneNumber(@Query("method") String method,
                                                              @Query("tel") String phoneNumber,
                                                              @Query("pj") String pj);

    /**
     * Because this is a GET, the address text sits in the URL after encoding. A null id or address
     * drops that key from the request.
     */
    @GET("api/rest")
    Observable<BaseResult<SOSListDate>> sendHelp(@Query("method") String method,
                                                 @Query("id") String id,
                                                 @Query("address") String address,
                                                 @Query("pj") String pj
    );

    /**
     * Takes no selector besides method and pj; the list content arrives as an SOSListDate.
     */
    @GET("api/rest")
    Observable<BaseResult<SOSListDate>> getSOSList(@Query("method") String method,
                                                   @Query("pj") String pj);

    // 获取用户信息
    @GET("api/rest")
    Observable<BaseResult<UserInfo>> getUserInfo(@Query("method") String method,
                                                 @Query("pj") String pj);

    /**
     * One of the few calls with no pj value. Data is a JSON array of AIService, and if it is null
     * HttpObserver calls onResult() with no argument instead.
     */
    @GET("api/rest")
    Observable<BaseResult<List<AIService>>> getQA(@Query("method") String method);

    /**
     * The param value is sent as given. The reply is an SwModel holding one sw_state string, the
     * same type reportIMEI returns.
     */
    @GET("api/rest")
    Observable<BaseResult<SwModel>> getState(@Query("method") String method, @Query("param") String param, @Query("pj") String pj);

    // 注销账号
    @GET("api/rest")
    Observable<BaseResult<InitApp>> logout(@Query("method") String method,
                                           @Query("pj") String pj);

    // 微信登录
    @FormUrlEncoded
    @POST("api/rest")
    Observable<BaseResult<InitApp>> weChatLogin(@Field("method") String method,
                                                @Field("code") String code
            , @Query("pj") String pj);


    /**
     * Has no parameters and uses its own path, api/xcx, so it neither chooses a method nor sends
     * pj. The data is an XcxId.
     */
    @GET("api/xcx")
    Observable<BaseResult<XcxId>> getXcxId();

    // 手机号登录
    @GET("api/rest")
    Observable<BaseResult<InitApp>> phoneLogin(@Query("method") String method,
                                               @Query("tel") String phone,
                                               @Query("code") String code,
                                               @Query("pj") String pj
    );

    /**
     * Trades a token for an InitApp result, the same type phoneLogin and weChatLogin return, so
     * one result type covers every login route.
     */
    @GET("api/rest")
    Observable<BaseResult<InitApp>> oneKeyLogin(@Query("method") String method,
                                                @Query("token") String token,
                                                @Query("pj") String pj
    );

    // 获取ip地址
    @GET("point/ip_to")
    Observable<BaseResult<InitApp>> getIpLocation(@Query("pj") String pj);

    // 注册
    @FormUrlEncoded
    @POST("login/account_login")
    Observable<BaseResult<InitApp>> register(@Field("username") String username,
                                             @Field("password") String password,
                                             @Query("pj") String pj);

    // 初始化app
    @GET("api/init")
    Observable<BaseResult<InitApp>> initApp(@Query("uid") String uid,
                                            @Query("pj") String pj);

    /**
     * Has the same four query keys and result type as reportNew below, so the server can tell the
     * two apart only by the method value the caller passes.
     */
    @GET("api/rest")
    Observable<BaseResult<InitApp>> report(@Query("method") String method,
                                           @Query("address") String address,
                                           @Query("data") String data,
                                           @Query("pj") String pj);

    /**
     * Sends address and data in the URL like report. A null data value removes the data key rather
     * than sending it empty.
     */
    @GET("api/rest")
    Observable<BaseResult<InitApp>> reportNew(@Query("method") String method,
                                              @Query("address") String address,
                                              @Query("data") String data,
                                              @Query("pj") String pj);

    // 获取订单
    @GET("api/rest")
    Observable<BaseResult<WeChatOrder>> getOrderNew(@Query("method") String method,
                                                    @Query("id") String vipId,
                                                    @Query("pj") String pj
    );

    // 获取订单
    @GET("api/rest")
    Observable<BaseResult<WeChatOrder>> getOrder(@Query("method") String method,
                                                 @Query("id") String vipId,
                                                 @Query("paymethod") String payWay,
                                                 @Query("pj") String pj
    );

    // 获取好友列表
    @GET("api/rest")
    Observable<BaseResult<List<FriendList>>> getFriendList(@Query("method") String method,
                                                           @Query("pj") String pj);

    // 获取消息列表
    @GET("api/rest")
    Observable<BaseResult<List<FriendList>>> getMessageList(@Query("method") String method,
                                                               @Query("pj") String pj);

    // 分页获取消息列表
    @GET("api/rest")
    Observable<BaseResult<FriendListNew>> getMessageListNew(@Query("method") String method,
                                                            @Query("pj") String pj,
                                                            @Query("page") String page);

    // 手机联系人接口
    @GET("api/rest")
    Observable<BaseResult<ArrayList<FriendList>>> getPhoneFriend(
            @Query("method") String method,
            @Query("pj") String pj
    );

    // 获取分享链接
    @GET("api/rest")
    Observable<BaseResult<ShareModel>> getShareUrl(
            @Query("method") String method,
            @Query("type") String type,
            @Query("invite_id") String userId,
            @Query("pj") String pj
    );

    // 绑定用户信息
    @GET("login/build_share")
    Observable<BaseResult<ShareImgUrl>> bindUserInfo(@Query("uid") String uid,
                                                     @Query("pid_code") String pid_code,
                                                     @Query("nickname") String nickname,
                                                     @Query("pj") String pj);

    // 获取分享二维码
    @GET("share/share_qr")
    Observable<BaseResult<ShareImgUrl>> getShareCodeUrl(@Query("uid") String uid,
                                                        @Query("channel_inner") String channel_inner,
                                                        @Query("pj") String pj);

    // 发送手机分享码
    @GET("api/rest")
    Observable<BaseResult<SendSMSModel>> sendPhoneShare(@Query("method") String method,
                                                        @Query("tel") String phone,
                                                        @Query("pj") String pj);

    // 获取手机验证码
    @GET("api/rest")
    Observable<BaseResult<UpDate>> getPhoneCheckCode(@Query("method") String method,
                                                     @Query("tel") String phone,
                                                     @Query("pj") String pj);

    // 获取新版本
    @GET("api/rest")
    Observable<BaseResult<UpDate>> getNewVersion(@Query("method") String method,
                                                 @Query("pj") String pj);

    // 获取轨迹
    @GET("api/rest")
    Observable<BaseResult<ArrayList<LatLng>>> getLocationNew(@Query("method") String method,
                                                             @Query("start_time") String start_time,
                                                             @Query("end_time") String end_time,
                                                             @Query("from") String from,
                                                             @Query("pj") String pj
    );

    // 获取位置
    @GET("api/rest")
    Observable<BaseResult<LocationList>> getLocation(@Query("method") String method,
                                                     @Query("from") String from,
                                                     @Query("pj") String pj
    );

    // 获取新的支付方式
    @GET("api/rest")
    Observable<BaseResult<NewPayListModel>> getNewPayList(@Query("method") String method);

    // 获取vip试用
    @GET("api/rest")
    Observable<BaseResult<NewPayListModel>> vipShiYong(@Query("method") String method);

    /**
     * Sends only method and pj; the data object is parsed as a MoneyList.
     */
    @GET("api/rest")
    Observable<BaseResult<MoneyList>> getMoneyList(@Query("method") String method,
                                                   @Query("pj") String pj);

    // 设置权限
    @GET("api/rest")
    Observable<BaseResult<List<FriendList>>> permissionSelect(@Query("method") String method,
                                                              @Query("id") String id,
                                                              @Query("state") String state,
                                                              @Query("pj") String pj
    );

    // 发送通知
    @GET("api/rest")
    Observable<BaseResult<ShareModel>> sendPermission(@Query("method") String method,
                                                             @Query("id") String id,
                                                             @Query("pj") String pj
    );

    // 修改好友备注
    @GET("api/rest")
    Observable<BaseResult<List<FriendList>>> editUserNick(@Query("method") String method,
                                                          @Query("friend_uid") String id,
                                                          @Query("remark") String nickName,
                                                          @Query("pj") String pj
    );

    // 上报设备标识
    @GET("api/rest")
    Observable<BaseResult<SwModel>> reportIMEI(@Query("method") String method,
                                               @Query("imei") String imei,
                                               @Query("oaid") String oaid,
                                               @Query("mac") String mac,
                                               @Query("androidid") String androidId,
                                               @Query("pj") String pj);
}
