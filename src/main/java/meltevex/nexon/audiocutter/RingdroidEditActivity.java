/*
 * Trims one audio file without re-encoding it. onCreate reads the first track's duration through
 * open and fills the start and end fields with 0 and that duration in seconds. save turns both
 * fields into microseconds with micros and checks the range. copy then moves the compressed
 * samples in that range through a MediaMuxer into a new file beside the source. A failed read
 * closes the screen at once; a failed copy deletes the partial output and still closes it, and
 * RESULT_OK is set only after a copy that threw nothing.
 */
package meltevex.nexon.audiocutter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import meltevex.bvb.voicerecorder.MELTEVEX_MyUtils;
import meltevex.bvb.voicerecorder.R;

/**
 * Trim screen: takes the file in the extra FILE_PATH and saves the part between a start and an
 * end time, in seconds, as a new "Trim_" file in the same folder.
 */
public class RingdroidEditActivity extends AppCompatActivity {
    private String path;
    private long durationUs;
    private EditText etStart, etEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringdroid_edit);
        path = getIntent().getStringExtra("FILE_PATH");
        try {
            MediaExtractor extractor = open();
            MediaFormat format = extractor.getTrackFormat(0);
            // When the format carries no duration, durationUs stays 0, so save rejects every
            // range: end would have to be above a start of at least 0 and yet not above 0.
            durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            extractor.release();
        } catch (IOException e) {
            MELTEVEX_MyUtils.Toast(this, "Audio can not be read");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.info)).setText(new File(path).getName() + "\n" + durationUs / 1e6 + " s");
        etStart = findViewById(R.id.start);
        etEnd = findViewById(R.id.end);
        etStart.setText("0");
        // Dividing by 1e6 gives a double, so a 2,000,000 µs track shows "2.0" here and in the info
        // line.
        etEnd.setText(String.valueOf(durationUs / 1e6));
        findViewById(R.id.save).setOnClickListener(v -> save());
    }

    /** The file's first track, selected; IOException when the file has none. */
    private MediaExtractor open() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        if (extractor.getTrackCount() == 0) {
            extractor.release();
            throw new IOException("No audio track in " + path);
        }
        extractor.selectTrack(0);
        return extractor;
    }

    /** Microseconds, or -1 when the field holds no number. */
    private static long micros(EditText field) {
        try {
            // The seconds text is parsed as a double and rounded, so "1.5" gives 1,500,000 µs; an
            // empty or non-numeric field gives -1, which the range check in save rejects.
            return Math.round(Double.parseDouble(field.getText().toString()) * 1e6);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void save() {
        long start = micros(etStart), end = micros(etEnd);
        // For a 2 s track, start 2 with end 2 fails start >= end, and end 2.5 fails end >
        // durationUs; a rejection returns before finish, so the fields stay open for editing.
        if (start < 0 || start >= end || end > durationUs) {
            MELTEVEX_MyUtils.Toast(this, "Select a valid range");
            return;
        }
        File source = new File(path);
        // The new name reuses the source's extension from getFileExtension, so a source whose name
        // has no dot gives a name ending in a bare dot.
        File out = new File(source.getParentFile(), "Trim_" + MELTEVEX_MyUtils.gettimestring(System.currentTimeMillis(), "hh_mm_ss_dd_MM")
                + "." + MELTEVEX_MyUtils.getFileExtension(path));
        try {
            copy(start, end, out);
            MELTEVEX_MyUtils.Toast(this, "Audio Trimmed Successfully");
            setResult(RESULT_OK);
        } catch (IOException | RuntimeException e) {
            // Deletes whatever the muxer already wrote, so a failed trim leaves no partial file
            // behind.
            out.delete();
            MELTEVEX_MyUtils.Toast(this, "Audio Trim Fail");
        }
        finish();
    }

    /** Copies the samples from start to end (microseconds) into out, with times from zero. */
    private void copy(long start, long end, File out) throws IOException {
        MediaExtractor extractor = open();
        MediaFormat format = extractor.getTrackFormat(0);
        MediaMuxer muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
        int track = muxer.addTrack(format);
        muxer.start();
        // Seeking to the previous sync sample can land before start; the loop below reads those
        // samples but does not write them.
        extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // The read buffer takes the track's declared maximum sample size, or 65,536 bytes when the
        // format gives none.
        ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 16);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // readSampleData returns -1 at the end of the stream, which stops the loop, and a sample
        // timed after end stops it too, so a sample exactly at end is still written.
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= end) {
            if (extractor.getSampleTime() >= start) {
                // Times are shifted so the first kept sample sits at 0: a sample at 1,200,000 µs
                // with start 1,000,000 is written at 200,000.
                info.presentationTimeUs = extractor.getSampleTime() - start;
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
        // stop finalizes the output; an exception thrown before this line skips the releases below
        // and reaches the catch in save.
        muxer.stop();
        muxer.release();
        extractor.release();
    }
}
