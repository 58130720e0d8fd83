/*
 * Shows the recordings folder as a list and sends each row's trim request to the audio editor,
 * with a banner ad below. onCreate sets up the fullscreen window, views, back button and banner.
 * onResume re-reads the folder, sorts it and installs a new MELTEVEX_Ad_list, so files changed
 * elsewhere appear whenever the screen returns. onPause stops preview playback through the
 * adapter's static stopmusic.
 */
package meltevex.bvb.voicerecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import meltevex.nexon.audiocutter.RingdroidEditActivity;

public class MELTEVEX_CreationList extends AppCompatActivity {
    /**
     * The adapter casts this context to MELTEVEX_CreationList and to Activity, so it must remain
     * this activity.
     */
    Context cn=this;
    LinearLayout lay_top_bg;
    RecyclerView recyclerView;
    MELTEVEX_Ad_list ad_list;
    ImageView iv_back;
    ArrayList<File> allfiles=new ArrayList<>();
    /**
     * onActivityResult does not check this code, so returning from the editor only leads to the
     * folder reload in onResume.
     */
    private static final int REQ_TRIM_AUDIO = 12;
    int width,height;

    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.meltevex_creation_list);
        width=getResources().getDisplayMetrics().widthPixels;
        height=getResources().getDisplayMetrics().heightPixels;

        // init must run first, because resize sizes the views that init looks up.
        init();
        resize();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The listener is empty and the banner is set up right after, without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();


    }




    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner needs its width in dp: 1080 pixels at density 2.625 gives (int)
        // 411.4 = 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        File dir = MELTEVEX_MyUtils.makeBaseFolder(cn);
        File[] files = dir.listFiles();
        // The list is copied because the adapter removes and replaces entries, which the
        // fixed-size list from Arrays.asList would reject.
        allfiles = new ArrayList<>(Arrays.asList(files));
        MELTEVEX_MyUtils.sortArray(allfiles);
        // A new adapter is created on every resume, so it always holds the freshly read list.
        ad_list = new MELTEVEX_Ad_list(cn, allfiles, new MELTEVEX_Ad_list.OnMyItem() {
            @Override
            public void OnMyClick(int pos, File f) {
                Intent intent = new Intent(cn, RingdroidEditActivity.class);
                intent.putExtra("FILE_PATH", f.getAbsolutePath());
                startActivityForResult(intent, REQ_TRIM_AUDIO);
            }
        });
        recyclerView.setAdapter(ad_list);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // stopmusic is static and does not refresh rows, so notify is needed to restore the play
        // icons. ad_list is set because onResume always runs before onPause.
        MELTEVEX_Ad_list.stopmusic();
        ad_list.notifyDataSetChanged();
    }
    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, RecyclerView.VERTICAL, false));
        lay_top_bg=findViewById(R.id.lay_top_bg);
        iv_back=findViewById(R.id.iv_back);
    }
    private void resize(){
        LinearLayout.LayoutParams paramsL = MELTEVEX_MyUtils.getParamsL(cn,1080, 150);
        lay_top_bg.setLayoutParams(paramsL);
        LinearLayout.LayoutParams paramsLSquare = MELTEVEX_MyUtils.getParamsLSquare(cn, 90);
        iv_back.setLayoutParams(paramsLSquare);
    }
    /**
     * Scales a 1080-wide design value by the width read in onCreate: 720*100/1080 = 66 on a
     * 720-pixel screen.
     */
    public int setWidth(int value) {
        return ((width * value) / 1080);
    }

    public int setHeight(int value) {
        return ((height * value) / 1920);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the code the adapter's ringtone button uses; on return the check runs again with
        // the same code.
        if (requestCode==111){
            MELTEVEX_MyUtils.checkSystemWritePermission(cn,111);
        }
    }
    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The size is always set, but a request is made only when
        // MELTEVEX_MainActivity.isfromplay is true.
        if (MELTEVEX_MainActivity.isfromplay)
            adView.loadAd(ConsentSDK.getAdRequest(this));

    }
}
