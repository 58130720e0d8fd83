/*
 * Robolectric tests for MELTEVEX_MainActivity; CreationListTest reuses start, click and
 * PERMISSIONS from here. click returns the intent that a tap started, or null, so each button's
 * effect is read as the next started activity. Locale qualifiers and a null active network decide
 * whether the consent dialog appears, and the preference isDone in consentpreff records an
 * accepted consent. Permissions are granted through the application shadow, which changes whether
 * the record and list buttons open their pages or ask again.
 */
package meltevex.bvb.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: consent, ads, permissions, the record and list buttons and the more menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The three permissions in the order the main screen requests them; the first test compares
     * them joined in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * The web store link for this package, which both share and the rate fallback build.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=meltevex.bvb.voicerecorder";
    final Application app = RuntimeEnvironment.getApplication();

    /** The main screen, with the permission request of its start taken off the started list. */
    static MELTEVEX_MainActivity start() {
        MELTEVEX_MainActivity main = Robolectric.buildActivity(MELTEVEX_MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The activity that a click on the view starts, or null. */
    static Intent click(MELTEVEX_MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    void offline() {
        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    boolean consentSaved() {
        // isDone stays false until consent is accepted, so false also covers a dialog that was
        // never shown.
        return app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false);
    }

    @Test
    public void startAsksPermissionsSizesViewsAndLoadsNoAd() {
        MELTEVEX_MainActivity main = start();
        // The joined names must match in order, as the request sends them.
        assertEquals(String.join(",", PERMISSIONS), String.join(",", shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(View.GONE, main.findViewById(R.id.iv_logo).getVisibility());
        // The start button is 240 design pixels wide on the 1080-wide canvas; the expected width
        // uses the same integer scaling, so on a 1080-pixel screen it is 240.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels * 240 / 1080, main.findViewById(R.id.btnstart).getLayoutParams().width);
        // This install is not from the store, so no ad is requested and none is loaded.
        assertFalse(main.interstitialAd.isLoaded());
        assertEquals(View.GONE, main.findViewById(R.id.flNativeAds).getVisibility());
    }

    @Test
    public void onlyStoreInstallsRequestAds() {
        start();
        assertFalse(MELTEVEX_MainActivity.isfromplay);
        // Setting the installer to the Play Store package flips isfromplay on the next start; the
        // field is static, so it holds the value from the latest start.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        start();
        assertTrue(MELTEVEX_MainActivity.isfromplay);
    }

    @Test
    public void logoShowsOnlyOffline() {
        offline();
        assertEquals(View.VISIBLE, start().findViewById(R.id.iv_logo).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentInsideEeaIsAskedOnceThenSaved() {
        MELTEVEX_MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Both buttons still open their pages while the consent dialog is showing.
        assertEquals(MELTEVEX_RecordPage.class.getName(), click(main, R.id.btnstart).getComponent().getClassName());
        assertEquals(MELTEVEX_CreationList.class.getName(), click(main, R.id.btncreation).getComponent().getClassName());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consentSaved());
        assertFalse(dialog.isShowing());
        // Clearing the shadow's dialog record lets the next start prove that no dialog is shown
        // again.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consentIsSkippedAndNotSavedOutsideEea() {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(consentSaved());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsSkippedOffline() {
        offline();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(consentSaved());
    }

    /** Without the permissions the button asks again and stays; with them it opens the page. */
    void opensOnlyWithPermissions(int button, Class<?> page) {
        MELTEVEX_MainActivity main = start();
        Object asked = shadowOf(main).getLastRequestedPermission();
        // Without the permissions the click starts nothing, and a fresh permission request
        // replaces the one made at start.
        assertNull(click(main, button));
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(page.getName(), click(main, button).getComponent().getClassName());
    }

    @Test
    public void recordButtonOpensRecordPage() {
        opensOnlyWithPermissions(R.id.btnstart, MELTEVEX_RecordPage.class);
    }

    @Test
    public void listButtonOpensSavedList() {
        opensOnlyWithPermissions(R.id.btncreation, MELTEVEX_CreationList.class);
    }

    @Test
    public void moreTogglesMenuAndAnyOtherTapHidesIt() {
        MELTEVEX_MainActivity main = start();
        View menu = main.findViewById(R.id.lay_more);
        click(main, R.id.iv_more);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(main, R.id.iv_more);
        assertEquals(View.GONE, menu.getVisibility());
        // Each of these other taps, made right after opening the menu, must hide it again.
        for (int other : new int[]{R.id.lay_main, R.id.iv_share, R.id.iv_rate, R.id.iv_privacy, R.id.btnstart}) {
            click(main, R.id.iv_more);
            click(main, other);
            assertEquals(View.GONE, menu.getVisibility());
        }
    }

    @Test
    public void shareAppSendsNameAndStoreLink() {
        Intent chooser = click(start(), R.id.iv_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(app.getString(R.string.app_name)) && text.contains(STORE));
    }

    @Test
    public void rateOpensStorePageOrWebPageWithoutStore() {
        // Without activity checks the first intent counts as started, so its data is the market
        // link.
        assertEquals("market://details?id=meltevex.bvb.voicerecorder", click(start(), R.id.iv_rate).getDataString());
        MELTEVEX_MainActivity main = start();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; only the web link has a resolver here, so rate falls back to
        // it.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        assertEquals(STORE, click(main, R.id.iv_rate).getDataString());
    }

    @Test
    public void privacyShowsBundledPageWithLoadingDialog() throws Exception {
        Intent intent = click(start(), R.id.iv_privacy);
        MELTEVEX_PrivacyActivity privacy = Robolectric.buildActivity(MELTEVEX_PrivacyActivity.class, intent).setup().get();
        WebView web = privacy.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is a bundled asset, and the space is part of its file name.
        assertEquals("file:///android_asset/Vish Index.html", url);
        // Stripping the asset prefix opens the same file from the assets, and a positive first
        // byte shows it exists and has content.
        assertTrue(app.getAssets().open(url.substring("file:///android_asset/".length())).read() > 0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's callbacks are called by hand: page start must show the loading dialog and
        // page finish must dismiss it.
        client.onPageStarted(web, url, null);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());
    }
}
