/*
 * Wraps each remote endpoint the app calls in a method that starts one asynchronous RxJava request
 * through the httpApi inherited from BaseHttp and relays the outcome to a caller-supplied
 * HttpResult. Every method follows the same path: build the call, run it with
 * subscribeOn(Schedulers.io()), switch delivery to the Android main thread with observeOn, then
 * subscribe an anonymous HttpObserver whose three hooks forward to success(beans), success() and
 * over(). Most calls put a method-name string such as "point.get" first and AppConfig.APP_NAME_EN
 * last, but the final four pass neither the app name nor the same argument layout. The only state
 * held here is the lazily created singleton; a few calls read the stored user id through SPUtil
 * instead of taking it as a parameter. All methods return void, so results reach callers only
 * through the HttpResult callbacks.
 */
package com.talrito.zhiweibao.http;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.app.Constant;
import com.talrito.zhiweibao.base.BaseHttp;
import com.talrito.zhiweibao.base.HttpObserver;
import com.talrito.zhiweibao.base.HttpResult;
import com.talrito.zhiweibao.model.AIService;
import com.talrito.zhiweibao.model.CheckPhoneNumber;
import com.talrito.zhiweibao.model.FriendList;
import com.talrito.zhiweibao.model.FriendListNew;
import com.talrito.zhiweibao.model.InitApp;
import com.talrito.zhiweibao.model.LatLngTwo;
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
import com.talrito.zhiweibao.utils.LogUtils;
import com.talrito.zhiweibao.utils.SPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Extending BaseHttp is what provides the httpApi field used by every request method below; this
 * class itself adds only the singleton accessor and one thin wrapper per endpoint, with no caching
 * or retry of its own.
 */
public class Http extends BaseHttp {
    /**
     * The one shared instance, null until the first getInstance call creates it; nothing in this
     * class ever resets it.
     */
    private static Http http;

    /**
     * Lazy singleton accessor. Being static synchronized, it locks on the Http class object, so
     * two threads calling it at once cannot both see null and each build an instance; every later
     * call returns the same object.
     */
    public synchronized static Http getInstance(){
        if (http == null) {
            http = new Http();
        }
        return http;
    }

    /**
     * Sends the user id stored under Constant.uid (an empty-string fallback is passed to
     * SPUtil.getString) plus the app's English name, with no method-name string in front. The id
     * is read at call time, so a value saved after this call has started is not picked up.
     */
    public void initApp(final HttpResult<InitApp> httpResult){
        httpApi.initApp(SPUtil.getString(Constant.uid,""),
                AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {
                    // Because of the observeOn(AndroidSchedulers.mainThread()) step above, all
                    // three hooks run on the main thread, so httpResult callbacks may update views
                    // directly without posting.
                    @Override
                    protected void onResult(InitApp beans) {
                        // The parsed body is handed over unchanged; keep this observer's type
                        // argument in step with the HttpResult parameter, since beans goes
                        // straight to httpResult.success.
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        // Which of the two onResult overloads fires is decided inside
                        // HttpObserver; this wrapper only maps the no-argument form to the
                        // no-argument success, so callers must handle both success forms.
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        // Forwarded separately from success, so a caller that needs to end a
                        // loading state should do it in over rather than in success.
                        httpResult.over();
                    }
                });
    }


    /**
     * Serialises the whole latLngs list with a fresh Gson into one JSON string and submits it
     * under "point.submit" for the given uid. An empty list becomes "[]" and a null list becomes
     * the text "null"; both are still sent, since nothing is checked first. Example: a list of two
     * points yields a two-element JSON array, one object per LatLng with its fields.
     */
    public void reportLocation(String uid, ArrayList<LatLng> latLngs, final HttpResult<InitApp> httpResult){
        String points = new Gson().toJson(latLngs);
        // The full payload is written to the debug log before sending, so long point batches give
        // very long log lines.
        LogUtils.d(points);
        // Argument order is method name, uid, JSON points, app name; it must match the parameter
        // order of httpApi.report, because they are matched by position, not by name.
        httpApi.report("point.submit",
                uid,
                points,
                AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {

                    // Same relay as in initApp; the response is parsed as InitApp even though this
                    // is an upload.
                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Same flow as reportLocation but for a list of LatLngTwo points, sent as
     * "point.set_trajectory" through httpApi.reportNew; null and empty lists are serialised and
     * sent the same way.
     */
    public void reportLocationNew(String uid, ArrayList<LatLngTwo> latLngs, final HttpResult<InitApp> httpResult){
        String points = new Gson().toJson(latLngs);
        // As in reportLocation, the serialised JSON is logged before the request is made.
        LogUtils.d(points);
        httpApi.reportNew("point.set_trajectory",
                uid,
                points,
                AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {

                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Reads points back for the given uid with "point.get", the read counterpart of the
     * "point.submit" upload in reportLocation; the body is parsed as LocationList.
     */
    public void getLocations(String uid, final HttpResult<LocationList> httpResult){
        httpApi.getLocation("point.get",uid,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<LocationList>() {
                    @Override
                    protected void onResult(LocationList beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Asks "point.get_trajectory" for the points between startTime and endTime for uid. The times
     * are forwarded as the caller's strings with no parsing or range check, so the caller decides
     * their format.
     */
    public void getLocationsNew(String uid,String startTime, String endTime, final HttpResult<ArrayList<LatLng>> httpResult){
        // Note the order here: method name, startTime, endTime, then uid and app name, which
        // differs from this method's own parameter order (uid first); reordering either side
        // without the other silently swaps values.
        httpApi.getLocationNew("point.get_trajectory",startTime,endTime,uid,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<ArrayList<LatLng>>() {
                    // The result is a list of AMap LatLng, not the LatLngTwo type that
                    // reportLocationNew uploads, so the two calls do not share a point model.
                    @Override
                    protected void onResult(ArrayList<LatLng> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }


    /**
     * Takes no user data at all; only the app's English name is sent, and the reply is parsed as
     * InitApp.
     */
    public void getIpLocations(final HttpResult<InitApp> httpResult){
        httpApi.getIpLocation(AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {
                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Exchanges the code for a login result; unlike the other login calls the method name comes
     * from Constant.weChatLogin instead of a literal string.
     */
    public void weChatLogin(String code,final HttpResult<InitApp> httpResult){
        httpApi.weChatLogin(Constant.weChatLogin,code,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {
                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Unlike most calls here, no method-name string is passed. username and password go out exactly
     * as given.
     */
    public void register(String username, String password, final HttpResult<InitApp> httpResult){
        // Parsed as InitApp, the same result type as weChatLogin, phoneLogin and oneKeyLogin.
        httpApi.register(username,password,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {
                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends only "user.get_user_info" and the app name; no uid is passed here, unlike initApp, and
     * the reply is parsed as UserInfo.
     */
    public void getUserInfo(final HttpResult<UserInfo> httpResult){
        httpApi.getUserInfo("user.get_user_info",AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<UserInfo>() {
                    @Override
                    protected void onResult(UserInfo beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * No caller input besides the callback; the reply is parsed as MoneyList.
     */
    public void getMoneyList(final HttpResult<MoneyList> httpResult){
        httpApi.getMoneyList("point.money_list",AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<MoneyList>() {
                    @Override
                    protected void onResult(MoneyList beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * vipId and payMethod are forwarded as strings; this method neither parses nor checks them.
     */
    public void getOrder(String vipId,String payMethod,final HttpResult<WeChatOrder> httpResult){
        // vipId goes before payMethod, matching the positional order of httpApi.getOrder; the
        // reply is parsed as WeChatOrder.
        httpApi.getOrder("pay.pay",vipId,payMethod,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<WeChatOrder>() {

                    @Override
                    protected void onResult(WeChatOrder beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Same result type as getOrder, but with no payMethod argument and a different method name.
     */
    public void getOrderNew(String vipId,final HttpResult<WeChatOrder> httpResult){
        // Only vipId is sent after the method name; no pay method value is included in this
        // request.
        httpApi.getOrderNew("pay.mf_pay", vipId, AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<WeChatOrder>() {

                    @Override
                    protected void onResult(WeChatOrder beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The user id is taken from SPUtil at call time rather than from a parameter, followed by type
     * and app name, with no method-name string first.
     */
    public void getShareImgUrl(String type,final HttpResult<ShareImgUrl> httpResult){
        httpApi.getShareCodeUrl(SPUtil.getString(Constant.uid,""),type, AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<ShareImgUrl>() {

                    // ShareImgUrl results come back through the same success relay as every other
                    // call.
                    @Override
                    protected void onResult(ShareImgUrl beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends the stored uid, shareCode and nickname in that order; the reply reuses the ShareImgUrl
     * model rather than a type of its own.
     */
    public void bindUserInfo(String shareCode,String nickname,final HttpResult<ShareImgUrl> httpResult){
        httpApi.bindUserInfo(SPUtil.getString(Constant.uid,""),shareCode,nickname, AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<ShareImgUrl>() {

                    @Override
                    protected void onResult(ShareImgUrl beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Lists friends with "user.get_user_friend_list"; the reply is parsed as a List of FriendList
     * and passed on without copying or filtering.
     */
    public void getFriendList(final HttpResult<List<FriendList>> httpResult){
        httpApi.getFriendList("user.get_user_friend_list", AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<List<FriendList>>() {

                    @Override
                    protected void onResult(List<FriendList> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Saves nick as the remark for id under "user.save_remark"; the reply is typed as a List of
     * FriendList, so a caller may get the refreshed list or the no-argument success.
     */
    public void editUserNick(String id,String nick,final HttpResult<List<FriendList>> httpResult){
        httpApi.editUserNick("user.save_remark",id,nick, AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<List<FriendList>>() {

                    @Override
                    protected void onResult(List<FriendList> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Only notifies the server with "login.log_out"; nothing in SPUtil is cleared here, so any
     * stored uid stays until other code removes it.
     */
    public void logout(final HttpResult<InitApp> httpResult){
        httpApi.logout("login.log_out",  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {

                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    public void getShareUrl(final HttpResult<ShareModel> httpResult){
        // The two literal "1" arguments are sent on every call; changing them means changing this
        // call and httpApi.getShareUrl together, since they are passed by position.
        httpApi.getShareUrl("invite.get_invite_link","1","1",  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<ShareModel>() {

                    @Override
                    protected void onResult(ShareModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends the given id with "user.send_put_in"; the reply is parsed as ShareModel.
     */
    public void sendPermission(String id,final HttpResult<ShareModel> httpResult){
        httpApi.sendPermission("user.send_put_in",id,  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<ShareModel>() {

                    @Override
                    protected void onResult(ShareModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Fetches records with "user.get_friend_record" and delivers them as a List of FriendList, the
     * same model as getFriendList.
     */
    public void getMessageList(final HttpResult<List<FriendList>> httpResult){
        httpApi.getMessageList("user.get_friend_record",  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<List<FriendList>>() {

                    @Override
                    protected void onResult(List<FriendList> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    public void getMessageListNew (final HttpResult<FriendListNew> httpResult){
        // Here the app name comes before the fixed "1", unlike most calls where it is last, so
        // this order has to follow httpApi.getMessageListNew exactly.
        httpApi.getMessageListNew("user.get_user_message",  AppConfig.APP_NAME_EN,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<FriendListNew>() {

                    // Unlike getMessageList, the reply is a single FriendListNew object rather
                    // than a list.
                    @Override
                    protected void onResult(FriendListNew beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * friendId and state are forwarded as strings under "user.hendle_put_in" with no checking, so
     * which state values are accepted is up to the caller.
     */
    public void permissionSelect(String friendId, String state, final HttpResult<List<FriendList>> httpResult){
        httpApi.permissionSelect("user.hendle_put_in",friendId, state,  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<List<FriendList>>() {

                    @Override
                    protected void onResult(List<FriendList> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends only "sw.get_is_new" and the app name; the reply is parsed as UpDate.
     */
    public void getNewVersion(final HttpResult<UpDate> httpResult){
        httpApi.getNewVersion("sw.get_is_new",  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<UpDate>() {

                    @Override
                    protected void onResult(UpDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends only the phone number under "login.get_tel_code"; the reply reuses the UpDate model,
     * and phoneLogin is the call here that later takes a phone together with a code.
     */
    public void getPhoneCheckCode(String phone, final HttpResult<UpDate> httpResult){
        httpApi.getPhoneCheckCode("login.get_tel_code",phone,  AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<UpDate>() {

                    @Override
                    protected void onResult(UpDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * phone and code are sent in that order under "login.tel_login"; neither is trimmed or
     * validated here.
     */
    public void phoneLogin(String phone,String code,final HttpResult<InitApp> httpResult){
        httpApi.phoneLogin("login.tel_login",phone,code, AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {

                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Reads the contact list with "sos.get_emergency_contact"; the reply is parsed as SOSListDate.
     */
    public void getSOSList(final HttpResult<SOSListDate> httpResult){
        httpApi.getSOSList("sos.get_emergency_contact",AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SOSListDate>() {

                    @Override
                    protected void onResult(SOSListDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The tag is not sent to the server; it is only handed to the HttpObserver constructor, making
     * this the one call here that builds its observer with an argument. name and phone are sent in
     * that order.
     */
    public void addSOSUser(Object tag, String name, String phone, final HttpResult<SOSListDate> httpResult){
        httpApi.addSOSUser("sos.add_emergency_contact",name,phone,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SOSListDate>(tag) {

                    @Override
                    protected void onResult(SOSListDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * id and address are strings. Their content is up to the caller, since nothing is
     * converted here.
     */
    public void sendHelp(String id, String address,final HttpResult<SOSListDate> httpResult){
        // id and address are sent in that order under "sos.send_sos"; the reply is parsed as
        // SOSListDate.
        httpApi.sendHelp("sos.send_sos",id,address,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SOSListDate>() {

                    @Override
                    protected void onResult(SOSListDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Removes the contact named by sosUid with "sos.del_emergency_contact"; the reply reuses
     * SOSListDate.
     */
    public void deleteSos(String sosUid,final HttpResult<SOSListDate> httpResult){
        httpApi.deleteSos("sos.del_emergency_contact",sosUid,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SOSListDate>() {

                    @Override
                    protected void onResult(SOSListDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The friendUid value is passed to "user.del_friend" unchanged.
     */
    public void deleteFriend(String friendUid,final HttpResult<SOSListDate> httpResult){
        // The reply is parsed as SOSListDate even though this concerns a friend, so callers
        // reading beans must expect that model.
        httpApi.deleteFriend("user.del_friend",friendUid,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SOSListDate>() {

                    @Override
                    protected void onResult(SOSListDate beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Unlike getFriendList, the callback type is an ArrayList, so callers get a concrete ArrayList
     * of FriendList.
     */
    public void getPhoneFriend(final HttpResult<ArrayList<FriendList>> httpResult){
        httpApi.getPhoneFriend("user.get_user_tel_friend_list",AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<ArrayList<FriendList>>() {

                    @Override
                    protected void onResult(ArrayList<FriendList> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The number travels as one string. Any format is the caller's job, since nothing is
     * checked or split here.
     */
    public void sendPhoneShare(String phone, final HttpResult<SendSMSModel> httpResult){
        // Sent under "invite.set_invite_sms"; the reply is parsed as SendSMSModel.
        httpApi.sendPhoneShare("invite.set_invite_sms",phone,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SendSMSModel>() {

                    @Override
                    protected void onResult(SendSMSModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Looks up the given phone with "user.tel_search"; the number is forwarded as is and the reply
     * is parsed as CheckPhoneNumber.
     */
    public void checkPhoneNumber(String phone,final HttpResult<CheckPhoneNumber> httpResult){
        httpApi.checkPhoneNumber("user.tel_search",phone,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<CheckPhoneNumber>() {

                    @Override
                    protected void onResult(CheckPhoneNumber beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The switchName is forwarded unchanged; the result is parsed as SwModel.
     */
    public void getState(String switchName,final HttpResult<SwModel> httpResult){
        // Sent under "sw.get_sw_state" with the switch name and app name.
        httpApi.getState("sw.get_sw_state",switchName,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SwModel>() {

                    @Override
                    protected void onResult(SwModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * imei, oaid, mac and androidId are passed in this exact order, matching httpApi.reportIMEI.
     */
    public void reportIMEI(String imei,String oaid,String mac, String androidId, final HttpResult<SwModel> httpResult){
        // Sent as "promotion.activate"; the reply reuses the SwModel type from getState.
        httpApi.reportIMEI("promotion.activate",imei,oaid,mac,androidId,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<SwModel>() {

                    @Override
                    protected void onResult(SwModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The token is forwarded unchanged under "login.one_key_tel_login"; like the other login calls
     * the reply is InitApp.
     */
    public void oneKeyLogin(String token, final HttpResult<InitApp> httpResult){
        httpApi.oneKeyLogin("login.one_key_tel_login",token,AppConfig.APP_NAME_EN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<InitApp>() {

                    @Override
                    protected void onResult(InitApp beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * The only call here whose httpApi method takes no arguments at all, not even the app name.
     */
    public void getXcxId(final HttpResult<XcxId> httpResult){
        httpApi.getXcxId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<XcxId>() {

                    @Override
                    protected void onResult(XcxId beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Only the method name "QA.getQAList" is sent; the app name is not included, and the reply is
     * a List of AIService.
     */
    public void getQA(final HttpResult<List<AIService>> httpResult){
        httpApi.getQA("QA.getQAList")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<List<AIService>>() {

                    @Override
                    protected void onResult(List<AIService> beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends just "pay.GetPayList" with no app name; the reply is parsed as NewPayListModel.
     */
    public void getNewPayList(final HttpResult<NewPayListModel> httpResult){
        httpApi.getNewPayList("pay.GetPayList")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<NewPayListModel>() {

                    @Override
                    protected void onResult(NewPayListModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

    /**
     * Sends just "user.membership_trial"; the reply reuses NewPayListModel, so callers should not
     * expect a trial-specific type.
     */
    public void vipShiYong(final HttpResult<NewPayListModel> httpResult){
        httpApi.vipShiYong("user.membership_trial")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<NewPayListModel>() {

                    @Override
                    protected void onResult(NewPayListModel beans) {
                        httpResult.success(beans);
                    }

                    @Override
                    protected void onResult() {
                        httpResult.success();
                    }

                    @Override
                    protected void onOver() {
                        httpResult.over();
                    }
                });
    }

}
