/*
 * Recording page: a single button starts and stops microphone capture into a folder named after
 * the app on external storage, while a chronometer shows the elapsed time. Stopping opens a rename
 * dialog that cannot be dismissed. Done renames the file and leaves the page, while Cancel deletes
 * the recording and stays. While recording, the back button is refused.
 */
package meltevex.bvb.voicerecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MELTEVEX_RecordPage extends AppCompatActivity {
    ImageView btnplaystop;
    Context cn = this;
    /**
     * True only after start() succeeds and until stopRecording; while true, the back button is
     * refused.
     */
    Boolean isRecording = false;
    private MediaRecorder mRecorder;
    /**
     * ext is appended to every new file name and stripped again when the rename box is filled in.
     */
    private String fileName, ext = ".mp3";
    Chronometer chronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.meltevex_record_page);

        init();
        click();
    }

    private void click() {
        btnplaystop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles. If prepare or start threw, isRecording stays false, so the
                // next tap builds a new recorder.
                if (mRecorder == null) {
                    startRecording();
                } else {
                    if (isRecording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                }
            }
        });
    }

    private void init() {
        btnplaystop = findViewById(R.id.btnplaystop);
        chronometer = findViewById(R.id.chromometer);
        LinearLayout.LayoutParams param = MELTEVEX_MyUtils.getParamsLSquare(cn, 180);
        btnplaystop.setLayoutParams(param);
    }

    /**
     * MediaRecorder needs this order: audio source, output format, then output file and encoder,
     * then prepare and start. Each call makes a fresh recorder, so an old one is never reused.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File f = Environment.getExternalStorageDirectory();
        File file = new File(f.getAbsolutePath() + "/" + cn.getResources().getString(R.string.app_name));
        if (!file.exists())
            file.mkdirs();
        // The name is the app folder, then "Audio_", then the time formatted with the given
        // pattern, then ext.
        fileName = file.getAbsolutePath() + "/" + "Audio_" + MELTEVEX_MyUtils.gettimestring(System.currentTimeMillis(), "hh_mm_ss_dd_MM") + ext;
        Log.e("AAA", fileName);
        mRecorder.setOutputFile(fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            // prepare() throws IOException when the file can't be opened, start() a runtime
            // exception when the microphone is busy. Nothing is recorded: the recorder and its
            // empty file are dropped and the button keeps its start icon.
            e.printStackTrace();
            mRecorder.release();
            MELTEVEX_MyUtils.deleteFile(fileName);
            MELTEVEX_MyUtils.Toast(cn, "Audio Record Fail");
            return;
        }
        btnplaystop.setImageResource(R.drawable.recorder_stop);
        // Resetting the base to the current time makes the display count up from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * isRecording is cleared before the rename dialog opens, so the dialog's call to onBackPressed
     * can leave the page. Any exception is only printed.
     */
    private void stopRecording() {
        try {
            mRecorder.release();
            isRecording = false;
            renameFile(fileName);
            mRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With mRecorder null, the next tap starts a new recorder.
        mRecorder = null;
        btnplaystop.setImageResource(R.drawable.recorder_start);
        chronometer.stop();
        // Resets the display, which stop alone leaves at the last time shown.
        chronometer.setText("00:00");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the page is destroyed ends here, freeing the microphone.
        if (mRecorder != null)
            mRecorder.release();
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked until the recording has been stopped.
        if (isRecording) {
            MELTEVEX_MyUtils.Toast(cn, "Please Stop First");
        } else {
            super.onBackPressed();
        }
    }

    private void renameFile(String oldname) {
        final File originalFile = new File(oldname);
        final Dialog dialog = new Dialog(cn);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user must choose either Done or Cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.meltevex_dialog_rename);

        // existing files other than the new recording, used to detect name clashes
        File baseFolder = MELTEVEX_MyUtils.makeBaseFolder(cn);
        final List<File> allfile = new ArrayList<File>(Arrays.asList(baseFolder.listFiles()));
        // Removes the new recording from the clash list, so keeping the suggested name is not
        // reported as a duplicate when the paths match.
        allfile.remove(new File(fileName));

        LinearLayout laymain = dialog.findViewById(R.id.laymain);
        laymain.setLayoutParams(MELTEVEX_MyUtils.getParamsL(cn, 717, 322));

        final EditText edtrename = dialog.findViewById(R.id.edtrename);
        // Pre-fills the name without the extension, so "Audio_x.mp3" shows as "Audio_x".
        edtrename.setText(originalFile.getName().replace(ext, ""));
        ImageView btndone = dialog.findViewById(R.id.btndone);
        ImageView btncancel = dialog.findViewById(R.id.btncancel);
        View divider = dialog.findViewById(R.id.divider_line);
        divider.setLayoutParams(MELTEVEX_MyUtils.getParamsL(cn, 657, 4));

        LinearLayout.LayoutParams param = MELTEVEX_MyUtils.getParamsL(cn, 208, 90);
        btncancel.setLayoutParams(param);
        btndone.setLayoutParams(param);

        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rename = edtrename.getText().toString();
                // An empty name does nothing and leaves the dialog open.
                if (rename.length() > 0) {
                    File dir = originalFile.getParentFile();
                    String fileExt = MELTEVEX_MyUtils.getFileExtension(originalFile.getAbsolutePath());
                    final File newfile = new File(dir, rename + "." + fileExt);
                    // Clashes are checked against the folder listing taken when the dialog opened.
                    if (allfile.contains(newfile)) {
                        MELTEVEX_MyUtils.Toast(cn, "Same name file available");
                    } else {
                        // If the rename fails, the dialog stays open so another name can be tried.
                        if (originalFile.renameTo(newfile)) {
                            MELTEVEX_MyUtils.Toast(cn, "Audio Saved Successfully");
                            dialog.dismiss();
                            // Leaves the page after a successful save; isRecording is already false,
                            // so back is not blocked.
                            onBackPressed();
                        } else {
                            MELTEVEX_MyUtils.Toast(cn, "Audio Saved Fail");
                        }
                    }

                }
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the recording and keeps the user on this page to record
                // again.
                MELTEVEX_MyUtils.deleteFile(fileName);
                dialog.dismiss();
            }
        });

        // The soft keyboard is requested both as the dialog's window mode and through
        // showKeyboard, so the name can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        MELTEVEX_MyUtils.showKeyboard((Activity) cn);
    }

}
