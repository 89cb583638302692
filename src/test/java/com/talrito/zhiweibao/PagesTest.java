/*
 * Robolectric tests for four standalone screens, each set up directly rather than through
 * MainActivity. The AI service list is compared against the server's qa config, and a row is
 * tapped to check its expand animation. The usage guide is checked tab by tab for label colours
 * and image, and its share button is tapped. Each of the three policy pages is checked for the URL
 * its WebView loads and, by fetching that URL, for the configured title. The location tips screen
 * is checked for its text.
 */
package com.talrito.zhiweibao;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talrito.zhiweibao.ui.activity.AIServiceActivity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicy2Activity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicy3Activity;
import com.talrito.zhiweibao.ui.activity.AppPrivacyPolicyActivity;
import com.talrito.zhiweibao.ui.activity.LocationTipsActivity;
import com.talrito.zhiweibao.ui.activity.UseActivity;
import com.talrito.zhiweibao.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static com.talrito.zhiweibao.MineTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AI service (job 21), usage guide (job 22), policy pages (job 23) and location tips (job 24). */
public class PagesTest extends AppTest {

    @Test
    public void aiServiceListsQuestionsAndOpensAnAnswer() {
        AIServiceActivity ai = Robolectric.setupActivity(AIServiceActivity.class);
        RecyclerView list = ai.findViewById(R.id.list);
        JsonArray qa = server.config().getAsJsonArray("qa");
        // The list gets one row per qa entry, so three entries in the config mean three children.
        waitFor(() -> list.getChildCount() == qa.size());
        View row = list.getChildAt(0);
        assertEquals(qa.get(0).getAsJsonObject().get("q").getAsString(), shown(row.findViewById(R.id.title)));
        assertEquals(qa.get(0).getAsJsonObject().get("a").getAsString(), shown(row.findViewById(R.id.content)));
        row.performClick();
        // Advances the main looper 500 ms so the expand animation started by the tap can run
        // before rotation and height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // An expanded row turns its arrow image to 180 degrees.
        assertEquals(180f, row.findViewById(R.id.goto_img).getRotation(), 0);
        assertTrue(row.getLayoutParams().height > Utils.dp2px(150)); // 55 dp grown by 100 dp, give or take the last frame
    }

    @Test
    public void usageGuideSwitchesTabsAndShares() {
        UseActivity use = Robolectric.setupActivity(UseActivity.class);
        ImageView image = use.findViewById(R.id.use_img);
        int[] tabs = {R.id.select_1, R.id.select_2, R.id.select_3};
        int[] texts = {R.id.text1, R.id.text2, R.id.text3};
        int[] images = {R.mipmap.use_img_1, R.mipmap.use_img_2, R.mipmap.use_img_3};
        // Tabs are visited second, third, then first, so the first tab is checked after being
        // deselected and selected again, not only in its initial state.
        for (int t : new int[]{1, 2, 0}) {
            use.findViewById(tabs[t]).performClick();
            for (int i = 0; i < 3; i++) {
                // Only the selected tab's label is 0xFF4753FF; the other two are 0xFF666666.
                assertEquals(i == t ? 0xFF4753FF : 0xFF666666, ((TextView) use.findViewById(texts[i])).getCurrentTextColor());
            }
            // The bitmap's source resource id must be the mipmap that belongs to the selected tab.
            assertEquals(images[t], shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
        }
        use.findViewById(R.id.use_activity_title_img).performClick();
        // Sharing without WeChat installed ends in this toast.
        waitFor(() -> "没安装微信哦".equals(toast()));
    }

    @Test
    public void policyPagesLoadTheServersPages() throws Exception {
        Class<?>[] pages = {AppPrivacyPolicyActivity.class, AppPrivacyPolicy2Activity.class, AppPrivacyPolicy3Activity.class};
        // Paired with pages by index: the first page loads web/agreement, the second web/privacy,
        // the third web/payment.
        String[] paths = {"agreement", "privacy", "payment"};
        for (int i = 0; i < pages.length; i++) {
            Activity page = Robolectric.setupActivity(pages[i].asSubclass(Activity.class));
            // The first page's WebView has a different id from the other two.
            WebView web = page.findViewById(i == 0 ? R.id.webview : R.id.webview2);
            // For i = 1 this is the base URL followed by "web/privacy?pj=zhiweibao".
            String url = server.baseUrl() + "web/" + paths[i] + "?pj=zhiweibao";
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // Fetches the same URL directly to confirm the server returns a page containing the
            // title configured for that path.
            try (InputStream in = new URL(url).openStream()) {
                String title = server.config().getAsJsonObject("pages").getAsJsonObject(paths[i]).get("title").getAsString();
                // The \A delimiter makes next() return the whole stream as one string.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(title));
            }
            page.findViewById(R.id.layout_back).performClick();
            // The back control must finish the page.
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void locationTipsShowTheirText() {
        String text = String.join("|", texts(Robolectric.setupActivity(LocationTipsActivity.class)));
        // The joined text is passed as the failure message, so a mismatch shows everything the
        // screen held.
        assertTrue(text, text.startsWith("位置提醒|为了让好友及时看到您的位置") && text.contains("定位权限"));
    }
}
