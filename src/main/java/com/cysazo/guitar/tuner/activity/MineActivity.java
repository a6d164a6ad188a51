/*
 * Builds the personal ("mine") screen: a top bar, a user-name label, a VIP icon, a list of six
 * menu icons and an ad container. Taps on the label, on the VIP icon or on the first row go to
 * user or VIP pages when logged in, or to registration otherwise. The other rows open feedback,
 * about, privacy or agreement pages, and the last row flips the personalization setting and swaps
 * its icon. The activity registers with EventBus so that each UserEvent refreshes the name label,
 * and all views are fetched through a per-activity id cache.
 */
package com.cysazo.guitar.tuner.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cysazo.guitar.tuner.R;
import com.cysazo.guitar.tuner.ViewIds;
import com.cysazo.guitar.tuner.adapter.IconAdapter;
import com.cysazo.guitar.tuner.ad.AdBaseActivity;
import com.cysazo.guitar.tuner.ad.PersonalizeSettings;
import com.cysazo.guitar.tuner.util.UserManager;
import com.cysazo.guitar.tuner.loginAndVip.model.User;
import com.cysazo.guitar.tuner.loginAndVip.model.UserEvent;
import com.cysazo.guitar.tuner.loginAndVip.ui.RegisterActivity;
import com.cysazo.guitar.tuner.loginAndVip.ui.UserActivity;
import com.cysazo.guitar.tuner.loginAndVip.ui.VipActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineActivity extends AdBaseActivity {

    private List<Integer> menuIcons;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initViews() {
        // Registering first lets doEventMessage receive UserEvent posts, so the label follows
        // later login or logout changes.
        registerEventBus();
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).setTitle("我的");
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(v -> finish());
        // Sets the label once from the current login state; later updates arrive through
        // doEventMessage.
        refreshUserName();
        ((TextView) findCachedView(ViewIds.tv_personal)).setOnClickListener(v -> openUserPage());
        ((ImageView) findCachedView(ViewIds.iv_vip)).setOnClickListener(v -> openVipPage());
        // The last icon reflects whether personalized recommendations are on
        menuIcons = PersonalizeSettings.isEnabled() ? CollectionsKt.mutableListOf(new Integer[]{
                R.mipmap.login_mine_personal,
                R.mipmap.icon_set_feedback,
                R.mipmap.icon_set_about_us,
                R.mipmap.icon_set_privacy_policy,
                R.mipmap.icon_set_user_agreement,
                R.mipmap.icon_set_notice_open
        }) : CollectionsKt.mutableListOf(new Integer[]{
                R.mipmap.login_mine_personal,
                R.mipmap.icon_set_feedback,
                R.mipmap.icon_set_about_us,
                R.mipmap.icon_set_privacy_policy,
                R.mipmap.icon_set_user_agreement,
                R.mipmap.icon_set_notice_close
        });
        // Click positions 0 to 5 map to the icon order above, so reordering the array means
        // reordering the switch cases too.
        IconAdapter iconAdapter = new IconAdapter(menuIcons);
        iconAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 0: {
                    openUserPage();
                    break;
                }
                case 1: {
                    org.jetbrains.anko.c.a.c(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                    break;
                }
                case 2: {
                    org.jetbrains.anko.c.a.c(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                    break;
                }
                case 3: {
                    // Type 0 makes PrivacyActivity load the privacy policy page.
                    PrivacyActivity.launcher.launch(MineActivity.this, 0);
                    break;
                }
                case 4: {
                    // Type 1 falls into PrivacyActivity's default branch and loads the user
                    // agreement.
                    PrivacyActivity.launcher.launch(MineActivity.this, 1);
                    break;
                }
                case 5: {
                    // Reads the current setting and shows the opposite icon before storing the
                    // flipped value; for example, if it is enabled, the list gets the close icon
                    // and setEnabled(false) is saved. The menuIcons field is not touched here.
                    if (PersonalizeSettings.isEnabled()) {
                        iconAdapter.setList(CollectionsKt.mutableListOf(new Integer[]{
                                R.mipmap.login_mine_personal,
                                R.mipmap.icon_set_feedback,
                                R.mipmap.icon_set_about_us,
                                R.mipmap.icon_set_privacy_policy,
                                R.mipmap.icon_set_user_agreement,
                                R.mipmap.icon_set_notice_close
                        }));
                        PersonalizeSettings.setEnabled(false);
                        Toast.makeText(MineActivity.this, "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                    } else {
                        iconAdapter.setList(CollectionsKt.mutableListOf(new Integer[]{
                                R.mipmap.login_mine_personal,
                                R.mipmap.icon_set_feedback,
                                R.mipmap.icon_set_about_us,
                                R.mipmap.icon_set_privacy_policy,
                                R.mipmap.icon_set_user_agreement,
                                R.mipmap.icon_set_notice_open
                        }));
                        PersonalizeSettings.setEnabled(true);
                        Toast.makeText(MineActivity.this, "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ((RecyclerView)findCachedView(ViewIds.recycler_mine)).setLayoutManager(new LinearLayoutManager(MineActivity.this));
        ((RecyclerView)findCachedView(ViewIds.recycler_mine)).setAdapter(iconAdapter);
        // Hands the ad container to the inherited showAd.
        showAd((FrameLayout) findCachedView(ViewIds.adContainer));
    }

    /**
     * Logged-in users get UserActivity; others get registration with the flag false, unlike
     * openVipPage.
     */
    private void openUserPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            org.jetbrains.anko.c.a.c(MineActivity.this, UserActivity.class, new Pair[0]);
        } else {
            RegisterActivity.Companion.launch(MineActivity.this, false);
        }
    }

    /**
     * Same routing as openUserPage, except registration is launched with the flag true.
     */
    private void openVipPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            org.jetbrains.anko.c.a.c(MineActivity.this, VipActivity.class, new Pair[0]);
        } else {
            RegisterActivity.Companion.launch(MineActivity.this, true);
        }
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which the TextView update in
     * refreshUserName needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent event) {
        refreshUserName();
    }

    /**
     * Assumes getUser returns a user whenever isLoggedIn is true. Login type "1" shows the
     * username. Any other type, including null because "1".equals(null) is false, shows the
     * nickname. A logged-out state shows the login/register prompt.
     */
    private void refreshUserName() {
        User user;
        if (UserManager.getInstance().isLoggedIn()) {
            user = UserManager.getInstance().getUser();
            if ("1".equals(user.getLoginType())) {
                ((TextView) findCachedView(ViewIds.tv_personal)).setText(user.getUsername());
            } else {
                ((TextView) findCachedView(ViewIds.tv_personal)).setText(user.getNickName());
            }
        } else {
            ((TextView) findCachedView(ViewIds.tv_personal)).setText("登录/注册");
        }
    }

    /**
     * Created lazily on the first lookup and keyed by the boxed view id.
     */
    private HashMap viewCache;

    // Looks up a view by id once and remembers it
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A null result is stored too, but get then returns null again, so a missing view is
        // looked up afresh on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
