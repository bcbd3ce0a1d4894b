package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import app.ringtone.util.AppStorage;
import device.Device;
import device.WavFile;
import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.creation.MycreationActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {
    private File music;

    @Before
    public void setUp() {
        Device.install();
        music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
    }

    private static void song(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        WavFile.write(file, 8000, 1, new short[seconds * 8000]);
    }

    private static Intent opened(android.app.Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void thePreviewPlaysAndBackMovesTheSoundIntoTheCreationsWhereItCanBeDeleted() throws Exception {
        File cut = new File(AppStorage.getOutputDir(), "RING_1.mp3");
        song(cut, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPreviewActivity.class).putExtra("F_PATH", cut.getPath());
        SongPreviewActivity preview = Robolectric.buildActivity(SongPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.imgPlay).performClick();
        assertTrue(preview.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(30, ((SeekBar) preview.findViewById(R.id.seekbarSong)).getMax());
        assertTrue(((SeekBar) preview.findViewById(R.id.seekbarSong)).getProgress() >= 9);

        preview.findViewById(R.id.imgBack).performClick();
        File saved = new File(music, MyApplication.appFolderName + "/RING_1.mp3");
        assertTrue(preview.isFinishing());
        assertFalse(cut.exists());
        assertEquals(3000, WavFile.open(saved.getPath()).durationUs() / 1000);

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Intent intentCreations = opened(main, R.id.btnMyCreations);
        MycreationActivity creations = Robolectric.buildActivity(MycreationActivity.class, intentCreations).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, creations.adapter.getItemCount());
        assertEquals("RING_1", creations.audioList.get(0).getTitle());
        RecyclerView list = creations.recyclerView;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lltDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(saved.exists());
        assertEquals(0, creations.adapter.getItemCount());
        assertEquals(View.VISIBLE, creations.findViewById(R.id.rl_novideo).getVisibility());
    }
}
