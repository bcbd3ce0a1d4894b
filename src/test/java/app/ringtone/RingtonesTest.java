/*
 * These Robolectric tests drive the ringtone screens end to end against a local catalogue server,
 * which serves two generated tones in the folders Funny and Love. setUp builds the catalogue and
 * starts the server before each test, and tearDown stops it. The helpers open the main activity
 * and wait for its tabs, lay out one tab's list, and find a row by its title. The tests cover
 * downloading and offline use, setting the default and a contact's ringtone, sharing, releasing
 * the dialog's player, failures to play or copy, and how playback selection moves between tabs.
 */
package app.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ringtone.util.AudioUtils;

import catalogue.CatalogueServer;
import device.Device;
import device.WavFile;
import permission.PermissionDialog;
import ringtone.RingtoneAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;

@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {
    /**
     * Each test gets a fresh folder, which holds the catalogue and so starts empty every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File catalogue;
    private CatalogueServer server;

    @Before
    public void setUp() throws IOException {
        Device.install();
        catalogue = tmp.newFolder("catalogue");
        // Each folder under ringtones becomes a tab, with its files as rows; the first test
        // expects Funny at index 0 and Love at index 1.
        tone(new File(catalogue, "ringtones/Funny/Duck.wav"));
        tone(new File(catalogue, "ringtones/Love/Heart.wav"));
        server = new CatalogueServer(catalogue, 8089, 10);
        server.start();
    }

    @After
    public void tearDown() {
        // The server is null when a test has already stopped it to check offline behaviour, so it
        // is not stopped a second time.
        if (server != null) {
            server.stop();
        }
    }

    private static void tone(File file) throws IOException {
        file.getParentFile().mkdirs();
        // 8000 samples written at 8000 Hz mono last one second. The wave repeats every 20 samples,
        // 10 at +8000 and 10 at -8000, which is a 400 Hz square wave.
        short[] samples = new short[8000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (i % 20 < 10 ? 8000 : -8000);
        }
        WavFile.write(file, 8000, 1, samples);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about 5 seconds. Each round idles the main
        // looper so that callbacks posted by background work get to run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the polling window.
        assertTrue(done.getAsBoolean());
    }

    private static NewMainActivity openMain() throws InterruptedException {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)).setup().get();
        // setup() alone does not guarantee tabs, so this idles the looper until at least one
        // category tab exists.
        await(() -> ((TabLayout) main.findViewById(R.id.tabCategories)).getTabCount() > 0);
        return main;
    }

    /** A tab's list, laid out. */
    private static RecyclerView list(NewMainActivity main, int page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Each page's fragment is matched by its pageIndex, because the fragment manager may
            // hold the fragments of several pages.
            if (fragment instanceof RingtoneFragment && ((RingtoneFragment) fragment).pageIndex == page) {
                RecyclerView list = ((RingtoneFragment) fragment).recyclerView;
                // A RecyclerView creates its child rows only once it is measured and laid out, so
                // this fixed 480×800 layout is what lets row() see any children.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list;
            }
        }
        throw new AssertionError("no tab " + page);
    }

    private static View row(NewMainActivity main, int page, String title) {
        RecyclerView list = list(main, page);
        // Only the laid-out children are searched, so a row beyond the 800 px height would not be
        // found. Titles must match tvMusicName exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvMusicName);
            if (name != null && title.equals(name.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void tabsShowTheCategoriesAndADownloadGoesToTheMusicFolderAndStaysOffline() throws Exception {
        NewMainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabCategories);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Funny", tabs.getTabAt(0).getText().toString());
        assertEquals("Love", tabs.getTabAt(1).getText().toString());
        // Each category holds one tone, so the Funny tab lists only Duck.
        assertEquals(1, list(main, 0).getAdapter().getItemCount());

        row(main, 0, "Duck").findViewById(R.id.iv_dowload).performClick();
        // This is the public copy the download is expected to leave under the Music directory, in
        // the app's folder.
        File copy = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_MUSIC + "/" + MyApplication.appFolderName + "/Duck.mp3");
        await(copy::exists);
        byte[] sound = Files.readAllBytes(new File(catalogue, "ringtones/Funny/Duck.wav").toPath());
        // Both the app-folder file and the public copy must be byte-for-byte the source WAV, even
        // though they are named .mp3.
        assertArrayEquals(sound, Files.readAllBytes(new File(MyApplication.appFolder, "Duck.mp3").toPath()));
        assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));
        // After the download, the row shows its use-as-ringtone controls.
        assertEquals(View.VISIBLE, row(main, 0, "Duck").findViewById(R.id.llUseMusic).getVisibility());

        // server down: the cached tabs and page
        server.stop();
        // Cleared so that tearDown skips a second stop.
        server = null;
        // This second activity can only build its tabs and rows from what the first run cached.
        NewMainActivity offline = openMain();
        assertEquals(2, ((TabLayout) offline.findViewById(R.id.tabCategories)).getTabCount());
        assertEquals(View.VISIBLE, row(offline, 0, "Duck").findViewById(R.id.llUseMusic).getVisibility());
    }

    @Test
    public void setSetsTheDefaultRingtoneAndAPickedContactsRingtone() throws Exception {
        // Duck is placed as a finished download, so no server fetch is needed for this test.
        File duck = downloaded("Funny", "Duck");
        NewMainActivity main = openMain();
        AppOpsManager appOps = main.getSystemService(AppOpsManager.class);
        // Write-settings access is denied first, so that tapping use shows the permission sheet
        // instead of the play dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);

        // without "modify system settings" the permission sheet comes first
        row(main, 0, "Duck").findViewById(R.id.tvUseMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is spelled exactly as the app registers the sheet.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("PermissionDilogBottomsheet") instanceof PermissionDialog);

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Both the settings access and the contacts permissions are needed before the play dialog
        // opens with every action working.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        row(main, 0, "Duck").findViewById(R.id.tvUseMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayRingtoneDialog dialog = (PlayRingtoneDialog) main.getSupportFragmentManager().findFragmentByTag("PlayRingtoneBottomDialog");
        dialog.getView().findViewById(R.id.llRingtone).performClick();
        ContentResolver resolver = main.getContentResolver();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI must resolve to a media row whose DATA column is the downloaded
        // file's path.
        assertEquals(duck.getPath(), data(resolver, ringtone, MediaStore.Audio.Media.DATA));

        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        Uri contact = resolver.insert(ContactsContract.Contacts.CONTENT_URI, ann);
        dialog.getView().findViewById(R.id.llContact).performClick();
        // The contact action starts a pick activity for result; the captured intent is replayed
        // with the inserted contact as its answer.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // The picked contact's custom ringtone becomes the same URI as the default ringtone.
        assertEquals(ringtone.toString(), data(resolver, contact, ContactsContract.Contacts.CUSTOM_RINGTONE));

        dialog.getView().findViewById(R.id.llShare).performClick();
        // The share action starts a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(duck.toPath()), in.readAllBytes());
        }

        // closing the dialog releases its player and ends its progress loop
        MediaPlayer player = ReflectionHelpers.getField(dialog, "player");
        dialog.dismiss();
        // Idling a full second lets any progress callbacks still posted run; END means the player
        // was released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aToneThatCannotPlayOpensTheDialogAndOnceGoneStillPicksAContact() throws Exception {
        File duck = new File(MyApplication.appFolder, "Duck.mp3");
        duck.getParentFile().mkdirs();
        // A file that is not audio at all, so playback in the dialog cannot start.
        Files.write(duck.toPath(), "not a sound".getBytes());
        NewMainActivity main = openMain();
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        row(main, 0, "Duck").findViewById(R.id.tvUseMusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayRingtoneDialog dialog = (PlayRingtoneDialog) main.getSupportFragmentManager().findFragmentByTag("PlayRingtoneBottomDialog");
        // The dialog still opens, titled with the file name.
        assertEquals("Duck", ((TextView) dialog.getView().findViewById(R.id.tvSongName)).getText().toString());

        assertTrue(duck.delete());
        // With the file deleted, the contact action must still start the pick.
        dialog.getView().findViewById(R.id.llContact).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aWhatsNewTabShowsItsCachedPage() throws Exception {
        // A third folder is added before the activity opens, so it becomes the tab at index 2.
        tone(new File(catalogue, "ringtones/What's New/Bell.wav"));
        NewMainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.pagerCategories)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Bell was never downloaded, so its row shows the download control.
        assertEquals(View.VISIBLE, row(main, 2, "Bell").findViewById(R.id.ll_download).getVisibility());
    }

    @Test
    public void aToneThatCannotBeCopiedIsNotSetAsTheRingtone() throws Exception {
        File duck = downloaded("Funny", "Duck");
        NewMainActivity main = openMain();
        // Setting the ringtone completes asynchronously, so its toast is awaited before the
        // default is read.
        PlayRingtoneDialog.setAsRingtone(duck.getPath(), main);
        await(() -> main.getString(R.string.rintone_seted).equals(ShadowToast.getTextOfLatestToast()));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);

        File gone = new File(MyApplication.appFolder, "Gone.mp3");
        PlayRingtoneDialog.setAsRingtone(gone.getPath(), main);
        // A path to a file that does not exist ends with the failure toast.
        await(() -> main.getString(R.string.unable_to_set_ringtone).equals(ShadowToast.getTextOfLatestToast()));
        // The copy step itself throws for the missing file.
        assertThrows(IOException.class, () -> PlayRingtoneDialog.saveRingtoneForAndroidQ(gone, main));
        // The earlier default ringtone is left unchanged.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void pausingBeforeAnythingPlayedDoesNothing() {
        // Clears the shared static player, so both calls start from no player at all.
        AudioUtils.player = null;
        new AudioUtils().playAudio("", false, 0);
        new AudioUtils().playAudioInContext(RuntimeEnvironment.getApplication(), "", false, 0);
        // playingIndex stays at -1, meaning no row is marked as playing.
        assertEquals(-1, AudioUtils.playingIndex);
    }

    /** A tone as an earlier download left it. */
    private File downloaded(String category, String name) throws IOException {
        // Copies the catalogue WAV straight into the app folder under an .mp3 name, with no server
        // involved.
        File file = new File(MyApplication.appFolder, name + ".mp3");
        file.getParentFile().mkdirs();
        Files.copy(new File(catalogue, "ringtones/" + category + "/" + name + ".wav").toPath(), file.toPath());
        return file;
    }

    @Test
    public void playingARowInAnotherTabPutsTheFirstTabsPlayingRowBack() throws Exception {
        downloaded("Funny", "Duck");
        File heart = downloaded("Love", "Heart");
        NewMainActivity main = openMain();
        // Tapping the image area plays the row and marks it as the selected position in its
        // adapter.
        row(main, 0, "Duck").findViewById(R.id.image_layout).performClick();
        RingtoneAdapter first = (RingtoneAdapter) list(main, 0).getAdapter();
        assertEquals(0, first.selectedPosition);

        ((ViewPager) main.findViewById(R.id.pagerCategories)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        row(main, 1, "Heart").findViewById(R.id.image_layout).performClick();
        // Playing in the second tab resets the first tab's selection to -1.
        assertEquals(-1, first.selectedPosition);
        assertEquals(0, ((RingtoneAdapter) list(main, 1).getAdapter()).selectedPosition);
        // playingPath is static, so it follows the most recent tone to start playing.
        assertEquals(heart.getPath(), AudioUtils.playingPath);
    }

    private static String data(ContentResolver resolver, Uri uri, String column) {
        // Reads a single column from the first row, and fails the test if the query returned no
        // rows.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
