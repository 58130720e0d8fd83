/*
 * Home screen of the voice recorder. It settles ad consent, sizes its views from a 1080 by 1920
 * design, and routes taps to the recording page, the saved-recordings list, share, rate and the
 * privacy page. onCreate first records whether the app came from an accepted installer, because
 * both ad loaders request ads only when that flag is set. Ads are set up by goToMain, either at
 * once or, for a user in the EEA with no stored consent, after the consent dialog answers and the
 * choice is saved to shared preferences. The two main buttons show a loaded interstitial first and
 * open their page only when it closes.
 */
package meltevex.bvb.voicerecorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MELTEVEX_MainActivity extends AppCompatActivity {

    Context cn = this;
    ImageView btnstart, btncreation, iv_logo, iv_title,iv_share,iv_rate,iv_privacy,iv_more;
    /**
     * Storage and microphone permissions, asked for on create and checked again before either main
     * page opens.
     */
    String[] permission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    int width, height;
    InterstitialAd interstitialAd;
    /**
     * Static and set in onCreate from isStoreVersion; while false, neither the interstitial nor
     * the native loader ever calls loadAd.
     */
    public static boolean isfromplay;
    private ConsentSDK consentSDK;
    RelativeLayout lay_main;
    LinearLayout lay_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.meltevex_activity_main);

        // Must run before any goToMain call below, since loadInterstitial and loadNativeAds read
        // this flag.
        isfromplay = isStoreVersion(MELTEVEX_MainActivity.this);

        initConsentSDK(MELTEVEX_MainActivity.this);
        // The consent dialog appears only when no consent is stored, the device is online and the
        // user is located in the EEA; every other branch goes straight to ad setup.
        if (!isConsentDone()) {
            if (isNetworkAvailable()) {
                if (ConsentSDK.isUserLocationWithinEea(MELTEVEX_MainActivity.this)) {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            // Storing the flag first means later launches skip the dialog;
                            // goToMain then builds the ads with the answer just given.
                            setPref();
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }
        } else {
            goToMain();
        }

        // Asks for the permissions up front; each main button checks again and opens its page only
        // when this check returns true.
        MELTEVEX_MyUtils.checkPermission(cn, permission);
        // Screen size in pixels, read before resize because setWidth and setHeight scale from
        // these two fields.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // init must run before resize, which sets layout parameters on the views that init looks
        // up.
        init();
        resize();

        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_more.setVisibility(View.GONE);
                if (MELTEVEX_MyUtils.checkPermission(cn, permission)) {
                    // When an ad is ready, the next page opens only after the ad is closed, and a
                    // new interstitial is then requested. Otherwise the page opens at once, also
                    // before goToMain has built the ad.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(cn, MELTEVEX_RecordPage.class));
                                loadInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(cn, MELTEVEX_RecordPage.class));
                    }
                }
            }
        });

        // Same flow as the start button, but it opens the list of saved recordings.
        btncreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_more.setVisibility(View.GONE);
                if (MELTEVEX_MyUtils.checkPermission(cn, permission)) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(cn, MELTEVEX_CreationList.class));
                                loadInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(cn, MELTEVEX_CreationList.class));
                    }
                }
            }
        });

        // Toggles the share/rate/privacy bar; every other tap handler on this screen hides it.
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lay_more.getVisibility()==View.VISIBLE){
                    lay_more.setVisibility(View.GONE);
                } else {
                    lay_more.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_more.setVisibility(View.GONE);
                MELTEVEX_MyUtils.share(cn);
            }
        });

        iv_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_more.setVisibility(View.GONE);
                MELTEVEX_MyUtils.rate(cn);
            }
        });

        iv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_more.setVisibility(View.GONE);
                startActivity(new Intent(MELTEVEX_MainActivity.this, MELTEVEX_PrivacyActivity.class));
            }
        });

        // A tap on the empty background closes the open bar.
        lay_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_more.setVisibility(View.GONE);
            }
        });

    }

    private void init() {
        lay_main = findViewById(R.id.lay_main);
        btnstart = findViewById(R.id.btnstart);
        btncreation = findViewById(R.id.btncreation);
        iv_logo = findViewById(R.id.iv_logo);
        iv_title = findViewById(R.id.iv_title);

        iv_share = findViewById(R.id.iv_share);
        iv_rate = findViewById(R.id.iv_rate);
        iv_privacy = findViewById(R.id.iv_privacy);
        iv_more = findViewById(R.id.iv_more);

        lay_more = findViewById(R.id.lay_more);

        // The logo stays visible only when the device is offline; when online it is hidden.
        if (isNetworkAvailable()) {
            iv_logo.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes are given in design units of the 1080 by 1920 layout. btnstart and btncreation share
     * one LayoutParams object, so changing param resizes and moves both. The bar uses setWidth for
     * both its axes, so it keeps its shape on any screen height.
     */
    private void resize() {
        RelativeLayout.LayoutParams logoparam = MELTEVEX_MyUtils.getParamsR(cn, 1080, 1215);
        iv_logo.setLayoutParams(logoparam);

        RelativeLayout.LayoutParams titleparam = MELTEVEX_MyUtils.getParamsR(cn, 615, 95);
        titleparam.setMargins(0, setHeight(1190), 0, 0);
        titleparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_title.setLayoutParams(titleparam);

        LinearLayout.LayoutParams param = MELTEVEX_MyUtils.getParamsL(cn, 240, 280);
        param.setMargins(0, setHeight(1400), 0, 0);
        btnstart.setLayoutParams(param);
        btncreation.setLayoutParams(param);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(setWidth(287),setWidth(76));
        param2.setMargins(0,setWidth(10),0,0);
        lay_more.setLayoutParams(param2);
        lay_more.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams param3 = MELTEVEX_MyUtils.getParamsL(cn,90,76);
        iv_share.setLayoutParams(param3);
        iv_rate.setLayoutParams(param3);
        iv_privacy.setLayoutParams(param3);

        LinearLayout.LayoutParams param4 = MELTEVEX_MyUtils.getParamsLSquare(cn,90);
        param4.setMargins(0,0,setWidth(25),setWidth(15));
        iv_more.setLayoutParams(param4);
    }

    /**
     * Scales a design x value to this screen with integer division, which rounds down: on a
     * 720-pixel-wide screen, setWidth(287) = 720 * 287 / 1080 = 191.
     */
    public int setWidth(int value) {
        return (width * value) / 1080;
    }

    /**
     * Same scaling against a 1920 design height: with height 1280, setHeight(1400) = 1280 * 1400 /
     * 1920 = 933.
     */
    public int setHeight(int value) {
        return (height * value) / 1920;
    }

    /**
     * A new ad object is made on each call, replacing the one just shown. Without a store install
     * no request is made, so isLoaded stays false and the buttons open pages directly.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(MELTEVEX_MainActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(MELTEVEX_MainActivity.this));
        }
    }

    /**
     * Method to initialize ConsentSDK
     *
     * @param context
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))
                .build();
    }

    /**
     * loads the interstitial and native ads.
     */
    private void goToMain() {
        // Called exactly once per onCreate, on whichever consent branch is taken.
        loadInterstitial();
        initNativeAdvanceAds();
    }

    /**
     * function to save value
     */
    void setPref() {
        // File and key must match isConsentDone.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * function to check if User Consent is done
     *
     * @return boolean
     */
    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }

    /**
     * checking connection to internet
     *
     * @return true if internet connected, false otherwise
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // native advance ad views and loader
    private FrameLayout flNativeAds;
    private UnifiedNativeAdView nativeAdView;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;

    /**
     * The container stays hidden until an ad arrives. Registering each asset view here lets
     * populateNativeAdView fetch them through the getters on nativeAdView.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

        loadNativeAds();
    }

    /**
     * Fills the registered views from the ad's headline, body and call-to-action text, and sets
     * the icon when the ad has one.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE, so the layout keeps the icon's space and does not shift.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Attaching the ad to the view comes after all its assets are set.
        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAds() {
        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The container is shown and filled only once the loader reports it is no
                        // longer loading.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");

                        adLoader.isLoading();
                    }
                }).withNativeAdOptions(adOptions).build();

        // No request is sent for installs outside the accepted installers, so the native container
        // stays hidden.
        if (isfromplay) {
            adLoader.loadAd(ConsentSDK.getAdRequest(MELTEVEX_MainActivity.this));
        }
    }

    /**
     * Compares the installer package name with the two listed names. A null or empty installer,
     * for example after a manual install, gives false, and so does any exception from the package
     * manager.
     */
    public static boolean isStoreVersion(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (TextUtils.isEmpty(installer)) return false;
            return validInstallers.contains(installer);
        } catch (Exception e) {
            return false;
        }
    }
}
