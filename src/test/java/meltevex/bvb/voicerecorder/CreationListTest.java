/*
 * Robolectric tests for the saved-recordings screen. Each test grants the storage and audio
 * permissions, writes two small files with fixed modification times into the recordings folder,
 * reaches MELTEVEX_CreationList through the main screen's list button and drives its rows through
 * their view holders. The helpers idle the main looper before every row lookup so posted adapter
 * updates are visible, and more goes through the popup held in a static field of MELTEVEX_Ad_list.
 * Playback tests set duration and preparation delay through ShadowMediaPlayer media info, and the
 * trim tests register a track with ShadowMediaExtractor so RingdroidEditActivity can read the
 * file.
 */
package meltevex.bvb.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import meltevex.nexon.audiocutter.RingdroidEditActivity;

/**
 * The saved list with play, delete, share, rename, ringtone and trim, opened from the main screen's
 * list button on two recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationListTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MELTEVEX_CreationList> controller;
    MELTEVEX_CreationList list;
    File folder, older, newer;

    @Before
    public void open() throws Exception {
        // Granting before the main screen starts lets its list button open the page instead of
        // asking for permissions again.
        shadowOf(app).grantPermissions(MainActivityTest.PERMISSIONS);
        folder = MELTEVEX_MyUtils.makeBaseFolder(app);
        // Times of 1,000,000,000 and 2,000,000,000 ms make Newer the more recent file, so the
        // newest-first sort puts it in row 0.
        older = write("Older.mp3", 1_000_000_000L);
        newer = write("Newer.mp3", 2_000_000_000L);
        // The list is built from the exact intent that the list button starts, so every test here
        // also passes through that button's wiring.
        Intent intent = MainActivityTest.click(MainActivityTest.start(), R.id.btncreation);
        controller = Robolectric.buildActivity(MELTEVEX_CreationList.class, intent).setup();
        list = controller.get();
    }

    /** A file holding its own name, last modified at the given time. */
    File write(String name, long time) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), name.getBytes());
        // Each file's contents are only its own name, so the modification time set here is what
        // decides the list order.
        file.setLastModified(time);
        return file;
    }

    /**
     * Runs posted main-thread work, such as adapter notifications and dialog callbacks, before
     * anything is asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the returned RecyclerView has bound its latest data.
     */
    RecyclerView rows() {
        idle();
        return list.findViewById(R.id.recyclerView);
    }

    String title(int row) {
        return ((TextView) rows().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.settitle)).getText().toString();
    }

    void click(int row, int button) {
        rows().findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        idle();
    }

    int icon(int row) {
        ImageView button = rows().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnplaystop);
        // Compares the button image by its resource id, which tells the play and stop states
        // apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's more popup and taps one of its buttons. */
    void more(int row, int button) {
        click(row, R.id.btnmore);
        // The popup is read from a static field, so it is the one that the btnmore tap just above
        // opened.
        MELTEVEX_Ad_list.mPopupWindow.getContentView().findViewById(button).performClick();
        idle();
    }

    static byte[] read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver proves that the Uri resolves to the file's
            // bytes, not just that it has the right scheme.
            return in.readAllBytes();
        }
    }

    @Test
    public void listShowsFolderNewestFirstRescansOnReturnAndBackLeaves() throws Exception {
        // Two rows with Newer above Older confirm the newest-first order taken from the
        // modification times.
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("Newer.mp3", title(0));
        assertEquals("Older.mp3", title(1));
        assertTrue(((FrameLayout) list.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        write("Newest.mp3", 3_000_000_000L);
        // Pausing and resuming makes the screen rescan the folder, so the file written at
        // 3,000,000,000 ms appears as a third row on top.
        controller.pause().resume();
        assertEquals(3, rows().getAdapter().getItemCount());
        assertEquals("Newest.mp3", title(0));
        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void playShowsStopUntilSecondTapOrEnd() {
        // MediaInfo(1000, 0) gives a one-second clip that is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(0, R.id.btnplaystop);
        assertEquals(R.drawable.ic_stop_click, icon(0));
        click(0, R.id.btnplaystop);
        assertEquals(R.drawable.play_paushic_back_click, icon(0));
        click(0, R.id.btnplaystop);
        // Advancing 1001 ms passes the 1000 ms duration, so completion fires and the icon returns
        // to play without a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertEquals(R.drawable.play_paushic_back_click, icon(0));
    }

    @Test
    public void otherRowMoreOrLeavingStopsPlayback() {
        // A 60 s clip keeps playing for the whole test, so only the taps and the lifecycle can
        // stop it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(0, R.id.btnplaystop);
        // Starting row 1 must reset row 0's icon, so only one row shows stop at a time.
        click(1, R.id.btnplaystop);
        assertEquals(R.drawable.play_paushic_back_click, icon(0));
        assertEquals(R.drawable.ic_stop_click, icon(1));
        // Opening the more popup on the playing row must stop it.
        click(1, R.id.btnmore);
        assertEquals(R.drawable.play_paushic_back_click, icon(1));
        click(1, R.id.btnplaystop);
        controller.pause();
        // The player is a static field of the adapter class, read by reflection, and pausing the
        // screen must leave it not playing.
        assertFalse(ReflectionHelpers.<MediaPlayer>getStaticField(MELTEVEX_Ad_list.class, "mediaPlayer").isPlaying());
    }

    @Test
    public void tapWhilePreparingReleasesThatPlayerAndPlaysOnlyTheNext() {
        // A 500 ms preparation delay keeps the first player preparing when row 1 is tapped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        click(0, R.id.btnplaystop);
        MediaPlayer first = ReflectionHelpers.getStaticField(MELTEVEX_Ad_list.class, "mediaPlayer");
        click(1, R.id.btnplaystop);
        // After 501 ms the second player is prepared; the first must be in END, meaning it was
        // released, and row 0 must not show stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.play_paushic_back_click, icon(0));
        assertEquals(R.drawable.ic_stop_click, icon(1));
    }

    @Test
    public void deleteYesRemovesFileAndRowNoKeepsThem() {
        more(0, R.id.btndelete);
        // The negative button is tried first so that the same row can then be deleted with the
        // positive one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(newer.exists());
        assertEquals(2, rows().getAdapter().getItemCount());
        more(0, R.id.btndelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("Older.mp3", title(0));
    }

    @Test
    public void shareSendsFileAsContentUri() throws Exception {
        more(0, R.id.btnshare);
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme shows the file is shared through the FileProvider rather than as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertArrayEquals("Newer.mp3".getBytes(), read(uri));
    }

    Dialog renameDialog() {
        more(0, R.id.btnrename);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameKeepsExtensionAndUpdatesRow() {
        Dialog dialog = renameDialog();
        // The rename field starts with the file name without its extension.
        assertEquals("Newer", ((EditText) dialog.findViewById(R.id.edtrename)).getText().toString());
        // Submits "Fresh" through RecordPageTest's done helper; the expected name Fresh.mp3 shows
        // that the extension is added back.
        RecordPageTest.done(dialog, "Fresh");
        assertTrue(new File(folder, "Fresh.mp3").exists());
        assertFalse(newer.exists());
        assertEquals("Fresh.mp3", title(0));
        assertEquals("Name Change Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameToTakenOrEmptyNameChangesNothing() {
        Dialog dialog = renameDialog();
        RecordPageTest.done(dialog, "Older");
        // A name already used by the other file is refused with this toast.
        assertEquals("Same name file available", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts lets the next check prove that an empty name shows none at all.
        ShadowToast.reset();
        RecordPageTest.done(dialog, "");
        assertEquals(0, ShadowToast.shownToastCount());
        // Neither attempt renames a file or closes the dialog.
        assertTrue(newer.exists() && older.exists() && dialog.isShowing());
    }

    @Test
    public void ringtoneWithoutWritePermissionOpensSystemSettings() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on the write-settings op makes Settings.System.canWrite return false, so
        // checkSystemWritePermission opens the settings screen instead of setting the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        more(0, R.id.btnringtone);
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // 111 is the request code the list passes, and the list stays open to wait for the result.
        assertEquals(111, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        assertFalse(list.isFinishing());
    }

    @Test
    public void ringtoneBecomesDefaultAndListCloses() throws Exception {
        more(0, R.id.btnringtone);
        // The default ringtone Uri is read back and must hold the file's bytes, whichever path
        // setRingtone took to add it to the MediaStore.
        assertArrayEquals("Newer.mp3".getBytes(), read(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
        assertEquals("Ringtone Set Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    /** The trim screen as the row's trim button starts it, on a registered 2 s track. */
    RingdroidEditActivity trimScreen() {
        // The 2,000,000 µs duration gives the trim screen an end field of 2 s, and the registered
        // bytes "samples" are what the trimmed file is expected to hold.
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(newer.getAbsolutePath()), format, "samples".getBytes());
        click(0, R.id.btntrim);
        // The trim button starts the screen for a result and passes the file path in FILE_PATH.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(RingdroidEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), intent.getStringExtra("FILE_PATH"));
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    @Test
    public void trimSavesRangeAsNewFileThatListShows() throws Exception {
        RingdroidEditActivity trim = trimScreen();
        // Saving the default range, 0 to 2 s, copies the whole registered track.
        trim.findViewById(R.id.save).performClick();
        // The pattern matches Trim_ followed by five two-digit time fields and the source's mp3
        // extension.
        File[] trimmed = folder.listFiles((dir, name) -> name.matches("Trim_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp3"));
        assertArrayEquals("samples".getBytes(), Files.readAllBytes(trimmed[0].toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        assertTrue(trim.isFinishing());
        // Resuming rescans the folder, so the trimmed file becomes a third row.
        controller.pause().resume();
        assertEquals(3, rows().getAdapter().getItemCount());
    }

    @Test
    public void trimOfUnreadableFileClosesAtOnce() {
        // No track was registered for this file, so the trim screen cannot read it and finishes
        // during onCreate.
        click(0, R.id.btntrim);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertTrue(Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get().isFinishing());
        assertEquals("Audio can not be read", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trimWithStartNotBeforeEndWritesNothing() {
        RingdroidEditActivity trim = trimScreen();
        ((EditText) trim.findViewById(R.id.start)).setText("2");
        trim.findViewById(R.id.save).performClick();
        assertEquals("Select a valid range", ShadowToast.getTextOfLatestToast());
        // Only the two files written in open are still in the folder.
        assertEquals(2, folder.list().length);
        assertFalse(trim.isFinishing());
    }
}
