/*
 * Checks the personal screen: its top bar, the name label that follows the user held by the
 * UserManager singleton once a UserEvent is posted, where taps on the label, the VIP icon and each
 * RecyclerView row lead, and the recommendation switch, which must survive a recreate.
 * Destinations are read from Robolectric's record of activities started through the application.
 * tearDown clears the shared user so that a signed-in state does not carry over to the next test,
 * because the singleton outlives each activity.
 */
package com.cysazo.guitar.tuner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysazo.guitar.tuner.activity.AboutUsActivity;
import com.cysazo.guitar.tuner.activity.FeedbackActivity;
import com.cysazo.guitar.tuner.activity.MineActivity;
import com.cysazo.guitar.tuner.activity.PrivacyActivity;
import com.cysazo.guitar.tuner.loginAndVip.model.User;
import com.cysazo.guitar.tuner.loginAndVip.model.UserEvent;
import com.cysazo.guitar.tuner.loginAndVip.ui.RegisterActivity;
import com.cysazo.guitar.tuner.loginAndVip.ui.UserActivity;
import com.cysazo.guitar.tuner.loginAndVip.ui.VipActivity;
import com.cysazo.guitar.tuner.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MineActivity> controller;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the recycler rows are bound before any item()
        // lookup.
        controller = Robolectric.buildActivity(MineActivity.class).setup();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().setUser(null);
    }

    private MineActivity activity() {
        return controller.get();
    }

    private Intent tap(View view) {
        view.performClick();
        // The queue is read right after the click, and it gives null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private View item(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here. The checks rely on rows 0 to 5 all being bound.
        return ((RecyclerView) activity().findViewById(R.id.recycler_mine)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void titleBackArrowAndNoAd() {
        assertEquals("我的", ((QMUITopBarLayout) activity().findViewById(R.id.topBar)).getTitleView().getText().toString());
        assertEquals(View.GONE, activity().findViewById(R.id.adContainer).getVisibility());
        activity().findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(activity().isFinishing());
    }

    @Test
    public void theNameLabelFollowsTheSignedInUser() {
        TextView name = activity().findViewById(R.id.tv_personal);
        assertEquals("登录/注册", name.getText().toString());
        UserManager.getInstance().setUser(new User("1", "alice", "Ally"));
        // The label is checked with no looper idle in between, so the subscriber is expected to
        // run on the posting thread.
        EventBus.getDefault().post(new UserEvent());
        assertEquals("alice", name.getText().toString());
        // The two users pin down which field the label takes: "alice", the second argument, for
        // the first user, but "Bobby", the third argument, for the second.
        UserManager.getInstance().setUser(new User("2", "bob", "Bobby"));
        EventBus.getDefault().post(new UserEvent());
        assertEquals("Bobby", name.getText().toString());
    }

    @Test
    public void accountAndVipEntriesAskToSignInFirst() {
        Intent account = tap(activity().findViewById(R.id.tv_personal));
        assertOpens(RegisterActivity.class, account);
        assertEquals(false, account.getBooleanExtra("toVip", true));
        assertOpens(RegisterActivity.class, tap(item(0)));
        assertEquals(true, tap(activity().findViewById(R.id.iv_vip)).getBooleanExtra("toVip", false));
        // Once a user is signed in, the same taps are expected to go straight to the account and
        // VIP screens instead of sign-in.
        UserManager.getInstance().setUser(new User("1", "alice", "Ally"));
        assertOpens(UserActivity.class, tap(activity().findViewById(R.id.tv_personal)));
        assertOpens(VipActivity.class, tap(activity().findViewById(R.id.iv_vip)));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        assertOpens(FeedbackActivity.class, tap(item(1)));
        assertOpens(AboutUsActivity.class, tap(item(2)));
        Intent policy = tap(item(3));
        assertOpens(PrivacyActivity.class, policy);
        // Row 3 is expected to open type 0 and row 4 type 1, the privacy policy and the user
        // agreement titles in StartFlowTest's page table.
        assertEquals(0, policy.getIntExtra("type", -1));
        assertEquals(1, tap(item(4)).getIntExtra("type", -1));
    }

    private int lastIcon() {
        // Row 5's icon shows the recommendation state: the open image when on, the close image
        // when off.
        return shadowOf(((ImageView) item(5).findViewById(R.id.iv_item)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recommendationsToggleAndTheSettingSurvivesARestart() {
        assertEquals(R.mipmap.icon_set_notice_open, lastIcon());
        item(5).performClick();
        // The toast and the new icon are checked only after the looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.icon_set_notice_close, lastIcon());
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        // Rebuilds the activity, so the off state must come from storage that outlives the old
        // instance, not from its fields.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.icon_set_notice_close, lastIcon());
        item(5).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.icon_set_notice_open, lastIcon());
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
    }
}
