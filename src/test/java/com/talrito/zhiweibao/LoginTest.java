/*
 * Exercises the app's login flows through its screens: LoginActivity, RegisterActivity,
 * BindPhoneDialog, the one-key page and the login prompt opened from MainActivity. Codes are read
 * back with codeFor from what the stub server sent, and one code is delivered as a real SMS
 * broadcast. The helpers tap, type and text work on any view root; tap settles the looper after
 * each click, so a toast or server round trip started by the tap has finished before the next
 * assertion. Most tests start from a fresh guest on the Mine tab and follow started activities or
 * latestDialog to the next screen.
 */
package com.talrito.zhiweibao;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrito.zhiweibao.app.AppConfig;
import com.talrito.zhiweibao.server.StubServer;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicy2Activity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicyActivity;
import com.talrito.zhiweibao.ui.activity.LoginActivity;
import com.talrito.zhiweibao.ui.activity.MainActivity;
import com.talrito.zhiweibao.ui.activity.RegisterActivity;
import com.talrito.zhiweibao.ui.activity.SettingActivity;
import com.talrito.zhiweibao.ui.dialog.BindPhoneDialog;
import com.talrito.zhiweibao.ui.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-17: the login screen, register, bind phone and one-key login, and the login checks. */
public class LoginTest extends AppTest {

    // ------------------------------------------------------------------ helpers shared with WeChatTest, VipTest

    /** Taps a view; the app's toasts mute each other for 3 s of wall time, so the mute is lifted first. */
    static void tap(View view) {
        newToast();
        view.performClick();
        // Settling after the click lets posted work and server replies finish, so callers can read
        // toast() immediately afterwards.
        settle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** MainActivity for a fresh guest, on the Mine tab. */
    static MainActivity mainOnMine(boolean vip) {
        String uid = guest();
        // VIP is set before main() so that the first user info MainActivity loads already carries
        // it.
        if (vip) server.setVip(uid);
        MainActivity main = main();
        main.findViewById(R.id.bar4).performClick();
        // A non-empty nickname shows that the Mine tab has bound the fetched user info.
        waitFor(() -> text(mine(main), R.id.user_nick).length() > 0);
        return main;
    }

    static View mine(MainActivity main) {
        return tab(main, MineFragment.class);
    }

    /** The login screen of the WeChat-login build, opened from the Mine tab's header. */
    static ActivityController<LoginActivity> loginScreen() {
        // The flag is set before MainActivity is created, so the tab and the login screen are
        // built in this mode.
        AppConfig.isWeChatLogin = true;
        MainActivity main = mainOnMine(false);
        tap(mine(main).findViewById(R.id.user_nick));
        // Builds LoginActivity from the intent the header tap actually started, so any extras the
        // Mine tab put in it reach the screen.
        return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void loginScreenRequestsCodeFillsItFromSmsAndLinksOn() {
        LoginActivity login = loginScreen().get();
        View screen = login.getWindow().getDecorView();

        String tel = newTel();
        // Types the number with a space after its first three digits; codeFor(tel) below only
        // finds a code if the request carried the number without that space.
        type(screen, R.id.user_name, tel.substring(0, 3) + " " + tel.substring(3));
        tap(login.findViewById(R.id.check_code_btn));
        waitFor(() -> codeFor(tel) != null);
        // The button reading "60s" shows that the countdown has started.
        waitFor(() -> text(screen, R.id.check_code_btn).equals("60s"));

        // The carrier delivers the code SMS; the app's receiver fills the code field.
        StubServer.Sms sms = server.outbox().get(server.outbox().size() - 1);
        // Builds a GSM SMS-DELIVER PDU that carries the server's message text, as the radio would
        // hand it to the platform.
        byte[] tpdu = com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, "10690000", sms.text,
                System.currentTimeMillis()).encodedMessage;
        // In the 3gpp format, each PDU in an SMS_RECEIVED intent starts with the length byte of
        // the SMSC address; the new array's default zero means no address, so the TPDU is copied
        // from index 1 on.
        byte[] pdu = new byte[tpdu.length + 1];
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        // The broadcast reaches registered receivers once the looper runs, which settle does.
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        settle();
        // The code field now holds the server's code, so the receiver extracted it from the
        // message text.
        assertEquals(codeFor(tel), text(screen, R.id.edit_view));

        // Idling 61 s of virtual time runs the whole 60 s countdown out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(screen, R.id.check_code_btn));

        // Each of the three links is checked against the activity it starts.
        tap(login.findViewById(R.id.register));
        started(RegisterActivity.class);
        tap(login.findViewById(R.id.text1));
        started(AppPrivacyPolicyActivity.class);
        tap(login.findViewById(R.id.text2));
        started(AppPrivacyPolicy2Activity.class);
    }

    @Test
    public void registerPrefillsTheLoginScreenAndATakenNameIsRefused() {
        // The controller is kept so the login screen can be paused and resumed later in the test.
        ActivityController<LoginActivity> login = loginScreen();
        tap(login.get().findViewById(R.id.register));
        RegisterActivity register = open(RegisterActivity.class);
        // Prefixing "u" to a fresh number gives a user name that no other registration has used.
        String name = "u" + newTel();
        register(register, name, "secret");
        // RegisterActivity finishes itself on success, and only then is the toast checked.
        waitFor(register::isFinishing);
        assertEquals("注册成功，去登录吧~", toast());

        // Pausing and resuming runs onResume, which is where the registered name must show up in
        // the user name field.
        login.pause().resume();
        assertEquals(name, text(login.get().getWindow().getDecorView(), R.id.user_name));

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(again, name, "other");
        // The refusal arrives from the server asynchronously, hence waitFor; the screen must then
        // still be open.
        waitFor(() -> "该用户名已被注册".equals(toast()));
        assertFalse(again.isFinishing());
    }

    /**
     * Fills in name and password and taps R.id.login; the outcome is seen only through toasts and
     * whether the screen finishes.
     */
    private static void register(RegisterActivity screen, String name, String password) {
        type(screen.getWindow().getDecorView(), R.id.user_name, name);
        type(screen.getWindow().getDecorView(), R.id.pass_word, password);
        tap(screen.findViewById(R.id.login));
    }

    @Test
    public void bindPhoneLogsInWithTheCodeFromTheServer() {
        MainActivity main = mainOnMine(false);
        View mine = mine(main);
        // A guest's Mine tab offers 绑定手机.
        assertEquals("绑定手机", text(mine, R.id.user_state));
        tap(mine.findViewById(R.id.user_state));
        String tel = newTel();
        // The uid is captured before binding: the bind must keep the guest's uid rather than
        // switch to another user.
        String guest = uid();
        bindNumber(latestDialog().getWindow().getDecorView(), tel);
        waitFor(() -> !latestDialog().isShowing());
        assertEquals("绑定成功", toast());
        assertEquals(guest, uid());
        assertEquals("3", user(uid()).get("state").getAsString());
        // The header updates asynchronously, so the test waits for the bind button to go before
        // comparing the nickname with masked(tel).
        waitFor(() -> mine.findViewById(R.id.user_state).getVisibility() == View.GONE);
        assertEquals(masked(tel), text(mine, R.id.user_nick));
    }

    /** In BindPhoneDialog: the number, its code asked for and typed as the server sent it, then 绑定. */
    private static void bindNumber(View dialog, String tel) {
        // In this dialog the number goes into R.id.share_code and the code into R.id.nick_name.
        type(dialog, R.id.share_code, tel);
        tap(dialog.findViewById(R.id.check_code_btn));
        // Waits for both the server's code and the countdown start, so the code is read only after
        // it exists.
        waitFor(() -> codeFor(tel) != null && text(dialog, R.id.check_code_btn).equals("60s"));
        type(dialog, R.id.nick_name, codeFor(tel));
        tap(dialog.findViewById(R.id.submit));
    }

    @Test
    public void loginChecksRefuseBadInput() {
        AppConfig.isWeChatLogin = true;
        MainActivity main = mainOnMine(false);
        tap(mine(main).findViewById(R.id.user_icon));
        LoginActivity login = open(LoginActivity.class);
        int sent = server.outbox().size();
        // This number has ten digits, and it is refused with 手机号错误 without any toast delay.
        type(login.getWindow().getDecorView(), R.id.user_name, "1380000000");
        tap(login.findViewById(R.id.check_code_btn));
        assertEquals("手机号错误", toast());
        // After this tap both login buttons must be refused with 请先勾选同意协议和政策, so the tap leaves
        // the agreement box unchecked.
        tap(login.findViewById(R.id.check_layout));
        tap(login.findViewById(R.id.we_chat_login));
        assertEquals("请先勾选同意协议和政策", toast());
        tap(login.findViewById(R.id.login));
        assertEquals("请先勾选同意协议和政策", toast());

        tap(mine(main).findViewById(R.id.user_state));
        View dialog = latestDialog().getWindow().getDecorView();
        type(dialog, R.id.share_code, "1380000000");
        tap(dialog.findViewById(R.id.check_code_btn));
        assertEquals("手机号错误", toast());
        assertEquals(sent, server.outbox().size());

        String tel = newTel();
        type(dialog, R.id.share_code, tel);
        tap(dialog.findViewById(R.id.check_code_btn));
        waitFor(() -> codeFor(tel) != null);
        String code = codeFor(tel);
        // A code missing its first digit is submitted, and no toast follows.
        type(dialog, R.id.nick_name, code.substring(1));
        tap(dialog.findViewById(R.id.submit));
        assertNull(toast());
        // Picks a six-digit code that is certain to differ from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(dialog, R.id.nick_name, wrong);
        tap(dialog.findViewById(R.id.submit));
        // The wrong-code refusal comes back from the server, so the test waits for it; the dialog
        // then stays open and the user's state is unchanged.
        waitFor(() -> "验证码错误".equals(toast()));
        assertTrue(latestDialog().isShowing());
        assertEquals("1", user(uid()).get("state").getAsString());
    }

    @Test
    public void oneKeyLoginBindsTheDevicesNumber() {
        String tel = newTel();
        // The line number is set before MainActivity is built, so the header tap finds it and
        // offers one-key login.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(tel);
        MainActivity main = mainOnMine(false);
        tap(mine(main).findViewById(R.id.user_nick));
        android.app.Dialog page = latestDialog();
        assertTrue(texts(page.getWindow().getDecorView()).contains(masked(tel)));
        oneKeyLogin(page);
        assertEquals("3", user(uid()).get("state").getAsString());
        assertEquals(masked(tel), user(uid()).get("nickname").getAsString());
    }

    @Test
    public void thePromptsOneKeyLoginShowsTheUserOnTheMineTab() {
        String tel = newTel();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(tel);
        MainActivity main = mainOnMine(false);
        // goLogin shows the login prompt, and its submit button leads to the one-key page.
        main.goLogin();
        tap(latestDialog().findViewById(R.id.submit));
        oneKeyLogin(latestDialog());
        // The prompt hands the login on, so the Mine tab shows the number's user without a refresh.
        waitFor(() -> text(mine(main), R.id.user_id).equals("用户ID:" + uid()));
        assertEquals(masked(tel), text(mine(main), R.id.user_nick));
        assertFalse(mine(main).findViewById(R.id.user_state).isShown());
    }

    @Test
    public void thePromptsOtherNumberLoginShowsTheUserOnTheMineTab() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(newTel());
        MainActivity main = mainOnMine(false);
        main.goLogin();
        tap(latestDialog().findViewById(R.id.submit));
        // other_login leaves the one-key page for the bind-phone dialog.
        tap(latestDialog().findViewById(R.id.other_login));
        String tel = newTel();
        bindNumber(latestDialog().getWindow().getDecorView(), tel);
        assertEquals("绑定成功", toast());
        // The prompt hands this login on too, so the Mine tab shows the number's user without a refresh.
        waitFor(() -> text(mine(main), R.id.user_nick).equals(masked(tel)));
        assertFalse(mine(main).findViewById(R.id.user_state).isShown());
    }

    /** Taps 一键登录 on the one-key page and waits for the page to close on 登录成功. */
    private static void oneKeyLogin(android.app.Dialog page) {
        // The button is found among the page's touchables by its text; if several match, the last
        // one wins, and if none matches, button stays null and tap throws.
        View button = null;
        for (View v : page.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "一键登录".contentEquals(((TextView) v).getText())) button = v;
        }
        tap(button);
        waitFor(() -> !page.isShowing());
        assertEquals("登录成功", toast());
    }

    @Test
    public void oneKeyLoginWithoutANumberFallsBack() {
        MainActivity main = mainOnMine(false);
        // With no line number set, the header tap opens BindPhoneDialog directly instead of the
        // one-key page.
        tap(mine(main).findViewById(R.id.user_nick));
        assertTrue(latestDialog() instanceof BindPhoneDialog);
        latestDialog().dismiss();

        tap(mine(main).findViewById(R.id.layout3));
        // The Mine tab starts settings for a result; the intent is reused both to build
        // SettingActivity and to deliver the result back.
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        // Waits until settings shows its login row before tapping it.
        waitFor(() -> settings.findViewById(R.id.login).isShown());
        tap(settings.findViewById(R.id.login));
        assertEquals("点击个人中心头像即可登录", toast());
        assertTrue(settings.isFinishing());

        // Settings hands back 200 (as after a logout): the login prompt, whose one-key login falls back to phone.
        shadowOf(main).receiveResult(settingsIntent, 200, null);
        android.app.Dialog prompt = latestDialog();
        tap(prompt.findViewById(R.id.submit));
        assertFalse(prompt.isShowing());
        // The prompt has closed and a showing bind-phone dialog has taken its place.
        assertTrue(latestDialog() instanceof BindPhoneDialog && latestDialog().isShowing());
    }
}
