/*
 * Drives the app's screens under Robolectric, once for each package row that packages() gives. The
 * tests check the hand-off from the welcome screen to the chat, how the stored consent status and
 * the consent form choose the banner and interstitial ads, the ten-second interstitial, and the
 * prompt-and-reply chat. Each test stores a consent status through openChat before it builds the
 * chat activity. It then moves the paused main looper's clock with idle, so posted work runs at
 * known times. Ads are read back from the placeholder TextViews that the ad views put up, and chat
 * rows are read through rowText.
 */
package com.jalviro.texting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's jobs, run for each package's activities; both packages share one set of resource ids. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * These texts must equal the placeholders the ad views write; the interstitial's text is the
     * ad text followed by CLOSE_HINT.
     */
    private static final String PERSONALIZED_AD = "Ad (personalized)";
    private static final String NON_PERSONALIZED_AD = "Ad (non-personalized)";
    private static final String CLOSE_HINT = ": press back to close";

    /**
     * Each row becomes one run of every test, named by its first element and passed to the
     * constructor in order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> packages() {
        return Arrays.asList(
                new Object[] {"com.jalviro.texting", com.jalviro.texting.WelcomeActivity.class,
                        com.jalviro.texting.MainActivity.class, com.jalviro.texting.DialogBox.class},
                new Object[] {"com.norrofen.baldisbasics", com.norrofen.baldisbasics.WelcomeActivity.class,
                        com.norrofen.baldisbasics.MainActivity.class, com.norrofen.baldisbasics.DialogBox.class});
    }

    private final Class<? extends Activity> welcomeActivity;
    private final Class<? extends Activity> mainActivity;
    private final Class<? extends Activity> dialogBox;

    public ChatJobsTest(String packageName, Class<? extends Activity> welcomeActivity,
            Class<? extends Activity> mainActivity, Class<? extends Activity> dialogBox) {
        this.welcomeActivity = welcomeActivity;
        this.mainActivity = mainActivity;
        this.dialogBox = dialogBox;
    }

    @Test
    public void welcomeButtonOpensChatScreen() {
        Activity welcome = Robolectric.buildActivity(welcomeActivity).setup().get();
        welcome.findViewById(R.id.startChatBtn).performClick();

        // The click's intent is queued, not launched; the chat is built from that same intent so
        // it gets what the welcome screen sent.
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(mainActivity.getName(), started.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(mainActivity, started).setup().get();
        assertTrue(chat.findViewById(R.id.msgContainer).isShown());
    }

    @Test
    public void consentCheckLoadsAdsToMatchStoredStatus() {
        // With a decided status the banner loads without any form, personalized or not as stored.
        assertEquals(PERSONALIZED_AD, banner(openChat(ConsentStatus.PERSONALIZED)));
        assertEquals(NON_PERSONALIZED_AD, banner(openChat(ConsentStatus.NON_PERSONALIZED)));

        // Undecided in or near the EEA: no ads until the form is answered.
        Activity asked = openChat(ConsentStatus.UNKNOWN);
        // Runs the posted form load so the form is up before checking that no banner was loaded.
        idle(0);
        assertNull(banner(asked));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The next openChat reads this same application-wide ConsentInformation, so an undecided
        // user outside the EEA gets a personalized banner with no form.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setLocationInEeaOrUnknown(false);
        assertEquals(PERSONALIZED_AD, banner(openChat(ConsentStatus.UNKNOWN)));
    }

    @Test
    public void consentFormChoiceLoadsMatchingAds() {
        // Ad-free loads none, and drops the interstitial loaded before consent.
        assertNull(answerConsentForm(AlertDialog.BUTTON_NEUTRAL));
        // Ten seconds would otherwise put up the interstitial; after Ad-free none is showing.
        idle(10000);
        assertNull(interstitial());
        // The positive button stores PERSONALIZED and the negative NON_PERSONALIZED, and the
        // banner follows the choice.
        assertEquals(PERSONALIZED_AD, answerConsentForm(AlertDialog.BUTTON_POSITIVE));
        assertEquals(NON_PERSONALIZED_AD, answerConsentForm(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void loadedInterstitialIsShownAfterTenSeconds() throws Exception {
        // Showing the screen moves the clock on a few frames: count from before its creation.
        long creation = SystemClock.uptimeMillis();
        openChat(ConsentStatus.PERSONALIZED);
        // Idles until exactly 9999 ms have passed since creation: if setup already moved the clock
        // 16 ms, this idles 9983.
        idle(creation + 9999 - SystemClock.uptimeMillis());
        assertNull(ShadowDialog.getLatestDialog());

        // The 10000th millisecond is when the interstitial goes up.
        idle(1);
        assertEquals(PERSONALIZED_AD + CLOSE_HINT, interstitial());
        Dialog interstitial = ShadowDialog.getLatestDialog();
        // Back dismisses the placeholder dialog, so interstitial() returns null until a new one
        // shows.
        interstitial.onBackPressed();
        assertFalse(interstitial.isShowing());

        // Undecided, with the form still open: not personalized before consent.
        openChat(ConsentStatus.UNKNOWN);
        idle(10000);
        assertEquals(NON_PERSONALIZED_AD + CLOSE_HINT, interstitial());
        ShadowDialog.getLatestDialog().onBackPressed();

        Activity chat = openChat(ConsentStatus.NON_PERSONALIZED);
        idle(10000);
        assertEquals(NON_PERSONALIZED_AD + CLOSE_HINT, interstitial());
        ShadowDialog.getLatestDialog().onBackPressed();

        // No ad is loaded once shown: the next call reloads, and the one after shows the reload.
        mainActivity.getMethod("showInterstitial").invoke(chat);
        assertNull(interstitial());
        mainActivity.getMethod("showInterstitial").invoke(chat);
        assertEquals(NON_PERSONALIZED_AD + CLOSE_HINT, interstitial());
    }

    @Test
    public void promptTapSendsItAndTheMatchingReplyFollows() throws Exception {
        Activity chat = openChat(ConsentStatus.PERSONALIZED);
        Button prompt = chat.findViewById(R.id.msgBtn1);
        prompt.performClick();

        assertEquals(chat.getString(R.string.user_msg_1), rowText(chat, 0, 0));
        // parse throws ParseException unless the second column reads as a short time in the
        // default locale, and that fails the test.
        DateFormat.getTimeInstance(DateFormat.SHORT).parse(rowText(chat, 0, 1));
        List<String> prompts = new ArrayList<>();
        for (int id : new int[] {R.string.user_msg_1, R.string.user_msg_2, R.string.user_msg_3,
                R.string.user_msg_4, R.string.user_msg_5, R.string.user_msg_6, R.string.user_msg_7,
                R.string.user_msg_8, R.string.user_msg_9, R.string.user_msg_10, R.string.user_msg_11}) {
            prompts.add(chat.getString(id));
        }
        // The button's own text must be one of the eleven prompts.
        assertTrue(prompts.contains(prompt.getText().toString()));

        // The reply comes exactly 800 ms after the tap: at 799 ms only the sent row exists, and at
        // 800 ms row 1 holds reply 1.
        idle(799);
        assertEquals(1, messages(chat).getChildCount());
        idle(1);
        assertEquals(chat.getString(R.string.system_msg_1), rowText(chat, 1, 0));

        // A text that is no prompt gets an empty reply and no pop-up.
        prompt.setText("Hello there");
        prompt.performClick();
        idle(800);
        // The rows are now 0 the prompt, 1 its reply, 2 the new text and 3 that text's reply,
        // which is empty.
        assertEquals("", rowText(chat, 3, 0));
        // getNextStartedActivity also drains the queue, so null means nothing was started.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void rateButtonGetsReplyElevenAndOpensDialogBox() {
        Activity chat = openChat(ConsentStatus.PERSONALIZED);
        chat.findViewById(R.id.rateBtn).performClick();
        assertEquals("Should i give 5 starts for this application ?", rowText(chat, 0, 0));
        assertEquals(chat.getString(R.string.user_msg_11), rowText(chat, 0, 0));

        idle(800);
        assertEquals(chat.getString(R.string.system_msg_11), rowText(chat, 1, 0));
        // After the 800 ms reply, the chat has started DialogBox.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(dialogBox.getName(), started.getComponent().getClassName());

        Activity popUp = Robolectric.buildActivity(dialogBox, started).setup().get();
        // isFloating holds when the activity's window takes a floating dialog theme.
        assertTrue(popUp.getWindow().isFloating());
        TextView message = popUp.findViewById(R.id.dialogMsg);
        assertTrue(message.isShown());
        assertEquals(popUp.getString(R.string.dialog_msg), message.getText().toString());
    }

    /**
     * Stores the status in the consent SharedPreferences before building, so the chat's consent
     * check during setup reads it. The status stays in place for later openChat calls in the same
     * test.
     */
    private Activity openChat(ConsentStatus storedStatus) {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(storedStatus);
        return Robolectric.buildActivity(mainActivity).setup().get();
    }

    /** Opens the chat undecided, answers the consent form with that button, and gives the banner. */
    private String answerConsentForm(int button) {
        Activity chat = openChat(ConsentStatus.UNKNOWN);
        // The first idle lets the form load and show; the second runs what the click posted before
        // the banner is read.
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
        return banner(chat);
    }

    /** The banner's placeholder text, or null when no ad was loaded. */
    private static String banner(Activity chat) {
        ViewGroup adView = chat.findViewById(R.id.adView);
        // loadAd replaces the ad view's children with one TextView, so an empty view means no ad
        // was loaded.
        return adView.getChildCount() == 0 ? null : ((TextView) adView.getChildAt(0)).getText().toString();
    }

    /** The showing interstitial's placeholder text, or null when none is showing. */
    private static String interstitial() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The consent form is an AlertDialog and the interstitial is a plain Dialog, so an alert
        // or a dismissed dialog counts as no interstitial.
        if (dialog == null || dialog instanceof AlertDialog || !dialog.isShowing()) {
            return null;
        }
        // setContentView put the placeholder in as the only child of the content frame.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private static ViewGroup messages(Activity chat) {
        return chat.findViewById(R.id.msgContainer);
    }

    /**
     * Each chat row is a ViewGroup whose column 0 is the message text and column 1 its time.
     */
    private static String rowText(Activity chat, int row, int column) {
        return ((TextView) ((ViewGroup) messages(chat).getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /**
     * Robolectric's paused main looper runs no posted task until its clock moves, so idle(0) runs
     * only the tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
