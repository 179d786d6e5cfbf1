/*
 * Checks the track picker that a deck's load button opens: MediaStoreProvider serves file paths
 * from the test's lists, the picker shows the .mp3 names, external entries first, and a chosen row
 * returns its full path under "url". Handing that result back to the mixer loads it on the deck,
 * plays and loops it at the faders' volume, and clears awaitingResult. With no .mp3 the list is
 * empty and a toast says so.
 */
package com.evrifen.djsongmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBandEqualizer.class)
public class ListViewActivityTest {

	MediaStoreProvider mediaStore;
	DjMixerActivity mixer;
	ShadowActivity.IntentForResult request;

	@Before
	public void launch() {
		DjMixerActivityTest.decodeEverything();
		// Registers the provider under authority "media", so the picker's audio queries reach
		// these lists.
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		mixer = Robolectric.buildActivity(DjMixerActivity.class).setup().get();
	}

	ListViewActivity openPicker(int loadButton) {
		DjMixerActivityTest.touch(mixer, loadButton);
		// The request is kept so its intent can be handed back with the result.
		request = shadowOf(mixer).getNextStartedActivityForResult();
		assertEquals(ListViewActivity.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(ListViewActivity.class, request.intent).setup().get();
	}

	@Test
	public void chosenTrackPlaysOnTheDeck() {
		// The list shows file names without directories, one.mp3 from external and then two.mp3
		// from internal, and skips notes.ogg.
		mediaStore.external.add("/sdcard/Music/one.mp3");
		mediaStore.external.add("/sdcard/Music/notes.ogg");
		mediaStore.internal.add("/system/media/two.mp3");
		DjMixerActivityTest.touch(mixer, R.id.iv_playB);

		ListViewActivity picker = openPicker(R.id.iv_loadB);
		ListView list = picker.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("one.mp3", list.getAdapter().getItem(0));
		assertEquals("two.mp3", list.getAdapter().getItem(1));

		// Clicking row 1 finishes the picker with the full internal path, /system/media/two.mp3,
		// as "url".
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("/system/media/two.mp3", result.getStringExtra("url"));

		// Deck B was playing before the load and plays the new source after it; with the
		// crossfader at 50 its left volume is 0.5 * levelB.
		shadowOf(mixer).receiveResult(request.intent, Activity.RESULT_OK, result);
		ShadowMediaPlayer deckB = shadowOf(DjMixerActivity.trackPlayers[1]);
		assertEquals(DataSource.toDataSource("/system/media/two.mp3"), deckB.getDataSource());
		assertTrue(DjMixerActivity.trackPlayers[1].isPlaying());
		assertTrue(DjMixerActivity.trackPlayers[1].isLooping());
		float levelB = (float) mixer.levelBBar.getProgress() / mixer.maxVolume;
		assertEquals(0.5f * levelB, deckB.getLeftVolume(), 1e-5);
		assertFalse(mixer.awaitingResult);
	}

	@Test
	public void noMp3MeansNoMedia() {
		// With only an .ogg on offer the list is empty and "no media found" is toasted.
		mediaStore.external.add("/sdcard/Music/notes.ogg");
		ListView list = openPicker(R.id.iv_loadA).findViewById(R.id.listView1);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("no media found", ShadowToast.getTextOfLatestToast());
	}
}
