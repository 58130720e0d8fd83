package meltevex.bvb.voicerecorder;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the microphone (a device): Robolectric's recorder only records calls, so this one
 * also creates the output file at prepare(), as a device's recorder does there.
 */
@Implements(MediaRecorder.class)
public class MicrophoneShadow extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        try {
            new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            // A device's prepare() throws this IOException as it is.
            MicrophoneShadow.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
