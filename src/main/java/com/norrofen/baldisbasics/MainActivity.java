/*
 * Drives a scripted chat screen that also shows AdMob ads. onCreate starts an interstitial load
 * with a non-personalized request, asks for the stored consent status and schedules
 * showInterstitial 10 seconds ahead. Depending on that status, and on the consent form shown when
 * the location is in the EEA or unknown, the personalized or non-personalized path rebuilds
 * adRequest and reloads the banner and interstitial. Each tapped reply button feeds sendMessage,
 * which adds the user's row and, 800 ms later, lets replyGenerator pick a scripted answer for
 * receiveMessage to append, with DialogBox opened for the eleventh answer. The msgContainer and
 * adRequest fields are shared across these calls.
 */
package com.norrofen.baldisbasics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * getSimpleName of the runtime class gives MainActivity, used as the tag for every consent log
     * line.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Assigned only inside requestConsent and read by showForm once the form has finished loading.
     */
    private ConsentForm form;
    /**
     * Set to null by the ad-free choice; showInterstitial therefore checks it for null before each
     * use.
     */
    private InterstitialAd mInterstitialAd;
    private AdView myAdBanner; // AdMob AdView
    /**
     * Replaced by onCreate and by each consent path; reloads in showInterstitial reuse whichever
     * request was stored last.
     */
    AdRequest adRequest;


    /**
     * Assigned by sendMessage on each send and read as-is by receiveMessage, which relies on a
     * send having happened first.
     */
    public LinearLayout msgContainer;
    /**
     * Refreshed by each scrollDown call and used later by the runnable that call posts.
     */
    public ScrollView scrollV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before any findViewById here or in the later handlers, or no
        // views are found.
        setContentView(R.layout.activity_main);

        // ads
        myAdBanner = findViewById(R.id.adView);

        mInterstitialAd = new InterstitialAd(this);

        // The ad unit id has to be set before loadAd is first called.
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

        // This first load asks for non-personalized ads, as the consent status is not known yet;
        // the consent callbacks may load it again with a personalized or non-personalized request.
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        mInterstitialAd.loadAd(adRequest);

        // Consent

        checkForConsent();


        // show interstitial after 10 sec
        Handler mHandler = new Handler();
        // This Handler uses the main looper, so showInterstitial runs on the UI thread, once,
        // 10000 ms after onCreate, even if the consent answer has not arrived yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, 10000);


    }

    /*======================================
    ======  GDPR CODE STARTS HERE  ========
    ========================================*/

    private void checkForConsent() {
        // The consent lookup is asynchronous; ads are reloaded from the listener, and onCreate
        // carries on to schedule the interstitial timer without waiting.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A known status reloads both ads immediately; only UNKNOWN can bring up the form.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d(TAG, "Requesting Consent");
                        // The form is shown only when the location is in the EEA or cannot be
                        // determined; otherwise personalized ads load without asking.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }

            // When the update fails nothing is reloaded: the banner stays unloaded and the
            // interstitial keeps the non-personalized request from onCreate.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }


    /**
     * Creates a consent form with personalized, non-personalized and ad-free choices and begins
     * loading it; the form is displayed only from the loaded callback.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_url));
        } catch (MalformedURLException e) {
            // An invalid privacy URL string only prints the trace, leaving privacyUrl null when it
            // reaches the builder.
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                        // Showing from this callback makes sure show runs only after load has
                        // completed.
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG, "Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                        // Choosing ad-free loads no ads, and drops the interstitial loaded before
                        // consent.
                        if (userPrefersAdFree) {
                            Log.d(TAG, "Requesting Consent: User prefers AdFree");
                            mInterstitialAd = null;
                        } else {
                            Log.d(TAG, "Requesting Consent: Requesting consent again");
                            // UNKNOWN at close is handled like NON_PERSONALIZED, so neither
                            // personalized path runs without an explicit choice.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form error is only logged; nothing reloads, so the onCreate
                        // interstitial request stays in place and the banner has no request.
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();
    }

    /**
     * A request with no extras is the personalized kind; it is kept in adRequest for later reloads
     * and applied to both the banner and the interstitial.
     */
    private void showPersonalizedAds() {

        adRequest = new AdRequest.Builder()
                .build();
        myAdBanner.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Mirrors showPersonalizedAds except that the request carries the npa extra, so both ads load
     * without personalization.
     */
    private void showNonPersonalizedAds() {
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        myAdBanner.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);
    }


    // ===GDPR HELPER METHODS==
    public Bundle getNonPersonalizedAdsBundle() {
        // A new Bundle is returned on each call; the AdMob adapter treats npa set to "1" as a
        // request for non-personalized ads.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Displays the form created in requestConsent, logging whether the field was null and calling
     * show only when it is set.
     */
    private void showForm() {
        if (form == null) {
            Log.d(TAG, "Consent form is null");
        }
        if (form != null) {
            Log.d(TAG, "Showing consent form");

            form.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    /*======================================
    ========  GDPR CODE ENDS HERE  =========
    ========================================*/

    public void showInterstitial() {
        // Show the ad if it's ready. Otherwise reload the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // Called by the 10 s timer. Either shows a loaded ad or starts a new load for a later
            // call; after an ad-free choice it does neither.
            mInterstitialAd.show();
        } else if (mInterstitialAd != null) {
            // The reload reuses adRequest, so it carries whichever personalization the consent
            // flow set last.
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /*===========================
    ======  CODE STARTS  ========
    =============================*/
    public void msgBtnClick(View view) {
        // Send message when user clicks button
        Button clickedBtn = (Button) view;
        // The tapped button's own label is the message to send; after sending, the same button is
        // relabelled with one of the eleven user messages picked at random.
        String msgToSend = clickedBtn.getText().toString();

        // send sender msg
        sendMessage(msgToSend);

        // change user clicked button text to any random reply msg
        String[] replyMSGs = {getString(R.string.user_msg_1), getString(R.string.user_msg_2),
                getString(R.string.user_msg_3), getString(R.string.user_msg_4), getString(R.string.user_msg_5),
                getString(R.string.user_msg_6), getString(R.string.user_msg_7), getString(R.string.user_msg_8),
                getString(R.string.user_msg_9), getString(R.string.user_msg_10), getString(R.string.user_msg_11)};
        Random randomNum = new Random();
        // nextInt(11) yields 0 to 10, so every message can be picked, including the one just sent.
        clickedBtn.setText(replyMSGs[randomNum.nextInt(replyMSGs.length)]);
    }

    /**
     * Adds the user's row, scrolls to it and schedules replyGenerator 800 ms later with the same
     * text; the parameter is final so that the runnable can capture it.
     */
    public void sendMessage(final String msgToSend) {
        // get time
        String currentTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());

        msgContainer = findViewById(R.id.msgContainer);

        //inflate template
        TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.sender_msg_row, msgContainer, false);
        // Inflating with the row as parent and attach false applies the row's layout params
        // without adding the view; both views are added below at fixed indexes.
        TextView senderMsg = (TextView) getLayoutInflater().inflate(R.layout.sender_msg_txt, row, false);
        TextView senderTime = (TextView) getLayoutInflater().inflate(R.layout.sender_msg_time, row, false);

        // set msg and time
        senderMsg.setText(msgToSend);
        // The SHORT time instance follows the device locale, giving for example 3:07 PM or 15:07.
        senderTime.setText(currentTime);

        // add msg and time
        row.addView(senderMsg, 0);
        // Message at index 0 and time at index 1 fixes their order inside the row.
        row.addView(senderTime, 1);

        // insert sender msg container into message box
        msgContainer.addView(row);

        // srcoll ScrollView down to latest message
        scrollDown();


        Handler mHandler = new Handler();
        // The 800 ms delay places the reply after the user's message; the callback runs on the
        // main looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replyGenerator(msgToSend);
            }
        }, 800);
    }

    /**
     * Compares the sent text with user_msg_1 to user_msg_11 to choose a reply. Only the first four
     * checks are chained with else; the later ones are separate ifs, so if two strings shared the
     * same text the higher index would overwrite: text equal to both user_msg_3 and user_msg_9
     * ends with msgId 9.
     */
    public void replyGenerator(String message) {
        int msgId = -1;

        if (message.equals(getString(R.string.user_msg_1))) {
            msgId = 1;
        } else if (message.equals(getString(R.string.user_msg_2))) {
            msgId = 2;
        } else if (message.equals(getString(R.string.user_msg_3))) {
            msgId = 3;
        } else if (message.equals(getString(R.string.user_msg_4))) {
            msgId = 4;
        }
        if (message.equals(getString(R.string.user_msg_5))) {
            msgId = 5;
        }
        if (message.equals(getString(R.string.user_msg_6))) {
            msgId = 6;
        }
        if (message.equals(getString(R.string.user_msg_7))) {
            msgId = 7;
        }
        if (message.equals(getString(R.string.user_msg_8))) {
            msgId = 8;
        }
        if (message.equals(getString(R.string.user_msg_9))) {
            msgId = 9;
        }
        if (message.equals(getString(R.string.user_msg_10))) {
            msgId = 10;
        }
        if (message.equals(getString(R.string.user_msg_11))) {
            msgId = 11;
        }


        // With no match, msgId remains -1, the switch runs no case, and receiveMessage is called
        // with a null reply and pop_up false.
        String replyMsg = null;
        boolean pop_up = false;

        switch (msgId) {
            case 1:
                replyMsg = getString(R.string.system_msg_1);
                break;
            case 2:
                replyMsg = getString(R.string.system_msg_2);
                break;
            case 3:
                replyMsg = getString(R.string.system_msg_3);
                break;
            case 4:
                replyMsg = getString(R.string.system_msg_4);
                break;
            case 5:
                replyMsg = getString(R.string.system_msg_5);
                break;
            case 6:
                replyMsg = getString(R.string.system_msg_6);
                break;
            case 7:
                replyMsg = getString(R.string.system_msg_7);
                break;
            case 8:
                replyMsg = getString(R.string.system_msg_8);
                break;
            case 9:
                replyMsg = getString(R.string.system_msg_9);
                break;
            case 10:
                replyMsg = getString(R.string.system_msg_10);
                break;
            case 11:
                replyMsg = getString(R.string.system_msg_11);
                // pop_up is set only for the eleventh reply, which makes receiveMessage start
                // DialogBox.
                pop_up = true;
                break;
        }

        receiveMessage(replyMsg, pop_up);

    }

    /**
     * Appends a reply row built from the receiver layouts, in the same steps as sendMessage, then
     * scrolls; msgContainer must already be set, which holds because replies come only from
     * sendMessage's timer.
     */
    public void receiveMessage(String replyMsg, boolean pop_up) {
        // get time
        String currentTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());

        //inflate template
        TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.receiver_msg_row, msgContainer, false);
        TextView receiverMsg = (TextView) getLayoutInflater().inflate(R.layout.receiver_msg_txt, row, false);
        TextView receiverTime = (TextView) getLayoutInflater().inflate(R.layout.receiver_msg_time, row, false);

        // set msg and time
        receiverMsg.setText(replyMsg);
        receiverTime.setText(currentTime);

        // add msg and time
        row.addView(receiverMsg, 0);
        row.addView(receiverTime, 1);

        // insert receiver msg container into message box
        msgContainer.addView(row);

        // scroll ScrollView down to latest messageview
        scrollDown();


        // show pop up
        if (pop_up) {
            // DialogBox is started as a separate activity, after the reply row has been added.
            Intent dialogIntent = new Intent(this, DialogBox.class);
            startActivity(dialogIntent);
        }
    }

    /**
     * Click handler that sends one fixed sentence through sendMessage; its reply depends on
     * whether that sentence equals any user_msg string, and it shows no ad.
     */
    public void interstitialAd(View view) {
        // Send message when user clicks button
        String msgToSend = "Should i give 5 starts for this application ?";

        // send sender msg
        sendMessage(msgToSend);
    }

    /**
     * Posting fullScroll 100 ms later gives the new row time to be laid out, so the scroll reaches
     * the true bottom; the ScrollView is looked up again each time.
     */
    public void scrollDown() {
        scrollV = findViewById(R.id.scrollV);
        scrollV.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }
}
