/*
 * Covers the launch path: StartActivity's consent dialog and the links in its text,
 * PrivacyActivity's three asset pages with the script call each makes once loaded, and
 * LauncherActivity's two-page pager with its microphone permission handling. Whether listening
 * started is judged by the sticky RecordEvent on the default EventBus. That bus is a static
 * singleton, so tearDown removes sticky events to stop one test's RecordEvent showing up in the
 * next.
 */
package com.cysazo.guitar.tuner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysazo.guitar.tuner.activity.LauncherActivity;
import com.cysazo.guitar.tuner.activity.PrivacyActivity;
import com.cysazo.guitar.tuner.activity.StartActivity;
import com.cysazo.guitar.tuner.common.CommonFragment;
import com.cysazo.guitar.tuner.entity.RecordEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Builds and resumes a StartActivity and returns the last dialog shown, which is expected to
     * be the consent dialog.
     */
    private Dialog startWithDialog() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void agreeOpensMainScreenAndLaterStartsSkipTheDialog() {
        Dialog dialog = startWithDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // A second launch in the same test must not show a dialog, because the latest dialog is
        // still the first one. It must also forward to LauncherActivity and finish, so the
        // agreement is expected to be stored.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void disagreeClosesAndTheDialogComesBack() {
        Dialog dialog = startWithDialog();
        // The id is spelled negtive in the layout.
        dialog.findViewById(R.id.negtive).performClick();
        assertNull(nextStarted());
        // After a refusal the next start shows a new dialog, so a refusal is not remembered.
        assertTrue(startWithDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void linksOpenTheAgreementAndThePolicy() {
        TextView message = startWithDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The spans are taken in array order: the first must cover 用户协议 and open type 1, the
        // second opens PrivacyActivity with type 0.
        assertEquals("用户协议", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(message);
        assertEquals(1, nextStarted().getIntExtra("type", -1));
        spans[1].onClick(message);
        Intent policy = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(0, policy.getIntExtra("type", -1));
    }

    @Test
    public void policyPagesShowTheirTitleAndFillTheirPlaceholders() throws Exception {
        // Each row is indexed by the type extra and holds the title, the asset file and the exact
        // script expected after the load. The purchase page's function is spelled setqq in lower
        // case.
        String[][] pages = {{"隐私政策", "privacy_policy.html", "setQQ('contact@mail.example')"},
                {"用户协议", "user_agreement.html", "setQQ('contact@mail.example')"},
                {"购买须知", "vip.html", "setqq('123456789')"}};
        for (int type = 0; type < 3; type++) {
            PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
                    new Intent(app, PrivacyActivity.class).putExtra("type", type)).setup().get();
            assertEquals(pages[type][0], ((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTitleView().getText().toString());
            WebView webView = activity.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + pages[type][1], shadowOf(webView).getLastLoadedUrl());
            // Robolectric's WebView does not really load pages, so the test calls onPageFinished
            // itself to set off the placeholder call.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            String call = shadowOf(webView).getLastEvaluatedJavascript();
            assertEquals(pages[type][2], call);
            // The page must include policy.js. findWithinHorizon with 0 searches the whole stream.
            assertNotNull(new Scanner(app.getAssets().open(pages[type][1])).findWithinHorizon("src=\"policy.js\"", 0));
            // Takes the function name from the text before the first parenthesis, so setqq('…')
            // becomes the pattern function setqq\(, and checks that policy.js defines the function
            // being called.
            assertNotNull(new Scanner(app.getAssets().open("policy.js")).findWithinHorizon("function " + call.substring(0, call.indexOf('(')) + "\\(", 0));
            activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void mainScreenHoldsTwoPagesAndStartsListeningOnceTheMicrophoneIsGranted() {
        // Every read fails at once, so a recording started by the granted permission ends without
        // delivering any data.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return -1;
            }
        });
        // With the permission granted before launch, the activity is expected to start listening
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(EventBus.getDefault().getStickyEvent(RecordEvent.class));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager must hold two pages; fragment 0 is the tuner and fragment 1 the metronome.
        assertEquals(2, pager.getAdapter().getCount());
        CommonFragment tuner = (CommonFragment) activity.getSupportFragmentManager().getFragments().get(0);
        CommonFragment metronome = (CommonFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(tuner.isPageVisible() && !metronome.isPageVisible());
        pager.setCurrentItem(1);
        // The page change settles only once the looper runs, so isPageVisible is read after the
        // idle.
        ShadowLooper.idleMainLooper();
        assertTrue(!tuner.isPageVisible() && metronome.isPageVisible());
    }

    @Test
    public void aDeniedMicrophonePostsNoRecordEventAndOffersTheSettings() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // No permission is granted here, so the activity asks for one. That request is read back
        // from the shadow and answered as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // ComponentActivity routes this result to the request still pending in its result
        // registry, which is how the permission helper receives the denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(EventBus.getDefault().getStickyEvent(RecordEvent.class));
        // After the denial a dialog is expected to stay showing, while no RecordEvent has been
        // posted.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
