/*
 * Drives the record page through its record button and its name dialog under Robolectric, then
 * checks what is left in the base folder, the toasts and the activity state. Each test opens a
 * fresh page in open() from the intent that MainActivityTest builds for the main screen's btnstart
 * tap. The helpers tap(), record() and done() stand for the user's taps. Both failure cases share
 * recordingFails(): one replaces the folder with a plain file, the other runs under the
 * BusyMicrophone shadow.
 */
package meltevex.bvb.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The record page, recording and saving, opened from the main screen's record button. */
@RunWith(RobolectricTestRunner.class)
public class RecordPageTest {
    ActivityController<MELTEVEX_RecordPage> controller;
    MELTEVEX_RecordPage page;
    File folder;

    @Before
    public void open() {
        // Permissions are granted before setup(), so they are already in place when the page is
        // created and resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.PERMISSIONS);
        // MainActivityTest.click returns the Intent that the btnstart tap produces, so the page
        // starts the same way it does from the main screen.
        controller = Robolectric.buildActivity(MELTEVEX_RecordPage.class,
                MainActivityTest.click(MainActivityTest.start(), R.id.btnstart)).setup();
        page = controller.get();
        // This is the folder the page records into; the tests count its entries through files().
        folder = MELTEVEX_MyUtils.makeBaseFolder(page);
    }

    String[] files() {
        // File.list returns null when folder is not a directory, so only call this while it is a
        // real folder.
        return folder.list();
    }

    /** Taps record, then stop; returns the name dialog. */
    Dialog record() {
        // The first tap starts recording; the second stops it, and stopping opens the name dialog
        // that getLatestDialog returns.
        tap();
        tap();
        return ShadowDialog.getLatestDialog();
    }

    void tap() {
        page.findViewById(R.id.btnplaystop).performClick();
    }

    /**
     * Types into edtrename before pressing btndone, because btndone reads the name from that
     * field.
     */
    static void done(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edtrename)).setText(name);
        dialog.findViewById(R.id.btndone).performClick();
    }

    @Test
    public void recordWritesTimedFileShowsStopAndRefusesBack() {
        tap();
        // The file exists as soon as recording starts, because MicrophoneShadow creates it in
        // prepare().
        assertEquals(1, files().length);
        assertTrue(files()[0].matches("Audio_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp3"));
        ImageView button = page.findViewById(R.id.btnplaystop);
        assertEquals(R.drawable.recorder_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The chronometer has no public running flag, so the test reads its private mStarted
        // field.
        assertTrue(ReflectionHelpers.<Boolean>getField(page.findViewById(R.id.chromometer), "mStarted"));
        page.onBackPressed();
        assertEquals("Please Stop First", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // The recorder is fetched before destroy() so that its shadow state can still be checked
        // after the page releases it.
        MediaRecorder recorder = ReflectionHelpers.getField(page, "mRecorder");
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** A microphone that another app holds: start() fails, as a device's does. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends MicrophoneShadow {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    /** The tap shows the failure, keeps the start icon and a still timer, and back works. */
    void recordingFails() {
        // This is not a test in itself; the two failure tests below call it.
        tap();
        assertEquals("Audio Record Fail", ShadowToast.getTextOfLatestToast());
        ImageView button = page.findViewById(R.id.btnplaystop);
        assertEquals(R.drawable.recorder_start, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(ReflectionHelpers.<Boolean>getField(page.findViewById(R.id.chromometer), "mStarted"));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unwritableFolderShowsFailure() throws Exception {
        // Swapping the folder for a plain file at the same path means the recording cannot be
        // created inside it, so MicrophoneShadow.prepare() throws IOException.
        folder.delete();
        folder.createNewFile();
        recordingFails();
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneShowsFailureAndKeepsNoFile() {
        recordingFails();
        // MicrophoneShadow.prepare() created the file before start() threw, so an empty folder
        // shows that the page removed it.
        assertEquals(0, files().length);
    }

    @Test
    public void stopAsksNameAndDoneSavesAndLeaves() {
        Dialog dialog = record();
        String recorded = files()[0];
        // The name field starts out as the recorded file name without .mp3.
        assertEquals(recorded.replace(".mp3", ""), ((EditText) dialog.findViewById(R.id.edtrename)).getText().toString());
        InputMethodManager keyboard = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is already up when the dialog opens.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        done(dialog, "Meeting");
        // The recording is renamed, not copied: Meeting.mp3 is the only entry left.
        assertArrayEquals(new String[]{"Meeting.mp3"}, files());
        assertEquals("Audio Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void takenOrEmptyNameKeepsRecordingAndDialog() throws Exception {
        // Taken.mp3 is created before recording, so pressing done with "Taken" collides with it.
        new File(folder, "Taken.mp3").createNewFile();
        Dialog dialog = record();
        done(dialog, "Taken");
        assertEquals("Same name file available", ShadowToast.getTextOfLatestToast());
        // Two entries remain: Taken.mp3 and the recording, which is left untouched.
        assertEquals(2, files().length);
        // The toast count is cleared so the empty-name step can prove that no toast appears.
        ShadowToast.reset();
        done(dialog, "");
        // An empty name is refused silently: no toast, no rename, and the dialog stays open.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(2, files().length);
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void cancelDeletesRecordingAndStaysReady() {
        Dialog dialog = record();
        dialog.findViewById(R.id.btncancel).performClick();
        // Cancel deletes the recording and closes the dialog, but the page stays open; the next
        // tap records a new file.
        assertEquals(0, files().length);
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());
        tap();
        assertEquals(1, files().length);
    }
}
