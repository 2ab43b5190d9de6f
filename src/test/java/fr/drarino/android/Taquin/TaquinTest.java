/*
 * Drives the game activity and its ImageAdapter under Robolectric. start launches it as the
 * launcher would, tap and press send grid clicks and D-pad keys, and order and solved read the
 * current tile order and, through reflection, the adapter's private answer array. The tests cover
 * the first 3x3 cut, which taps and keys move a tile, winning and the replay dialog, reshuffles
 * staying solvable, the help picture, quitting, and pictures opened by another app. Every helper
 * reads the game field, so start or open must run first.
 */
package fr.drarino.android.Taquin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaquinTest {

	/**
	 * Set by start and open; tiles, tap and press act on it.
	 */
	private Taquin game;

	private Taquin start() throws Exception {
		game = (Taquin) TaquinStart.launch().get();
		return game;
	}

	private ImageAdapter tiles() {
		return (ImageAdapter) game.gridView.getAdapter();
	}

	/**
	 * Tiles are compared by identity, so order and solved must return the very same Bitmap objects
	 * for indexOf and assertSame to work.
	 */
	private Bitmap[] order() {
		Bitmap[] order = new Bitmap[tiles().getCount()];
		for (int i = 0; i < order.length; i++) order[i] = (Bitmap) tiles().getItem(i);
		return order;
	}

	private Bitmap[] solved() throws Exception {
		// The private answer array is read as the solved order; the launch test checks its first
		// tile is the blank.
		Field answer = ImageAdapter.class.getDeclaredField("answer");
		answer.setAccessible(true);
		return (Bitmap[]) answer.get(tiles());
	}

	/** A position can be solved when the tiles' inversions and the blank's steps from the top-left are both even or both odd. */
	private boolean solvable() throws Exception {
		Bitmap[] order = order();
		List<Bitmap> solved = Arrays.asList(solved());
		// Starts from the blank's row plus column, its steps from the top-left for a 3-column
		// grid; e.g. blank at 5 gives 1 + 2 = 3.
		int parity = tiles().getBlackPosition() / 3 + tiles().getBlackPosition() % 3;
		for (int i = 0; i < order.length; i++)
			for (int j = i + 1; j < order.length; j++)
				if (solved.indexOf(order[i]) > solved.indexOf(order[j])) parity++;
		return parity % 2 == 0;
	}

	private void tap(int position) {
		// Position serves as view index, position and id, so the grid's children must be laid out;
		// idling runs work posted by the click before checks.
		game.gridView.performItemClick(game.gridView.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// A down then an up, as a real key press sends.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Puts the tiles back in the solved order, then slides the blank one place right, and taps it back. */
	private AlertDialog win() throws Exception {
		Bitmap[] solved = solved();
		while (true) {
			int blank = tiles().getBlackPosition(), from = -1;
			for (int i = 0; i < solved.length && from == -1; i++) {
				// With the blank away from 0, from is the cell holding the tile that belongs at
				// the blank's cell, so moving it puts one tile in place; with the blank at 0, from
				// is the first misplaced cell, which frees the blank for the next round.
				if (blank != 0 ? tiles().getItem(i) == solved[blank] : tiles().getItem(i) != solved[i]) from = i;
			}
			// Nothing found means the blank is at 0 and each cell matches solved.
			if (from == -1) break;
			tiles().move(from);
		}
		// The blank steps right to cell 1; tapping 0 slides that tile back, so the solved grid is
		// reached through a real tap and the game can show its dialog.
		tiles().move(tiles().directionRight());
		tap(0);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertSameTiles(Bitmap[] expected, Bitmap[] actual) {
		assertEquals(new HashSet<Bitmap>(Arrays.asList(expected)), new HashSet<Bitmap>(Arrays.asList(actual)));
		// The set check ignores order; the length check catches a tile held twice.
		assertEquals(expected.length, actual.length);
	}

	@Test
	public void launcherStartsTheBuiltInPictureCutIntoThreeByThreeShuffledTiles() throws Exception {
		start();
		assertEquals(3, game.gridView.getNumColumns());
		Bitmap rukia = BitmapFactory.decodeResource(game.getResources(), R.drawable.rukia);
		assertTrue(tiles().getImage().sameAs(rukia));
		assertEquals(9, tiles().getCount());
		assertSameTiles(solved(), order());
		assertSame(solved()[0], order()[tiles().getBlackPosition()]);
		// The blank tile is expected to be an ALPHA_8 bitmap.
		assertEquals(Bitmap.Config.ALPHA_8, order()[tiles().getBlackPosition()].getConfig());
		Bitmap tile = solved()[4];
		// Tile 4 is the centre of the 3x3 grid and is expected to be the 80x106 region at (80,
		// 106), so each cell is 80x106.
		assertTrue(tile.sameAs(Bitmap.createBitmap(rukia, 80, 106, 80, 106)));
	}

	@Test
	public void tapMovesATileNextToTheBlankAndNothingElse() throws Exception {
		start();
		int blank = tiles().getBlackPosition();
		int far = 0;
		while (Math.abs(far / 3 - blank / 3) + Math.abs(far % 3 - blank % 3) < 2) far++;
		Bitmap[] before = order();
		tap(far);
		assertEquals(Arrays.asList(before), Arrays.asList(order()));

		// directionRight is -1 when the blank is in the last column, so the left neighbour is used
		// there; the tapped tile then takes the blank's cell.
		int next = tiles().directionRight() != -1 ? tiles().directionRight() : tiles().directionLeft();
		tap(next);
		assertSame(before[next], tiles().getItem(blank));
		assertEquals(next, tiles().getBlackPosition());
	}

	@Test
	public void dpadSlidesTheTileOppositeTheKeyIntoTheBlankAndStopsAtAnEdge() throws Exception {
		start();
		game.gridView.requestFocus();
		while (tiles().getBlackPosition() >= 3) press(KeyEvent.KEYCODE_DPAD_DOWN);
		int blank = tiles().getBlackPosition();
		Bitmap[] before = order();
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Arrays.asList(before), Arrays.asList(order()));

		press(KeyEvent.KEYCODE_DPAD_UP);
		// Up slides the tile below into the blank, so the blank moves down by 3.
		assertEquals(blank + 3, tiles().getBlackPosition());
		assertSame(before[blank + 3], tiles().getItem(blank));

		while (tiles().getBlackPosition() % 3 != 0) press(KeyEvent.KEYCODE_DPAD_RIGHT);
		blank = tiles().getBlackPosition();
		before = order();
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Arrays.asList(before), Arrays.asList(order()));
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(blank + 1, tiles().getBlackPosition());
		assertSame(before[blank + 1], tiles().getItem(blank));
	}

	@Test
	public void winningAsksToPlayAgainOuiReshufflesNonCloses() throws Exception {
		start();
		// Kept to check that Oui reshuffles the same adapter rather than making a new one.
		ImageAdapter adapter = tiles();
		AlertDialog dialog = win();
		assertEquals("Bravo !", shadowOf(dialog).getTitle());
		assertEquals("Recommencer", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(adapter, tiles());
		assertSameTiles(solved(), order());
		assertFalse(game.isFinishing());

		dialog = win();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void menuMelangerReshufflesTheSameTilesIntoASolvablePuzzle() throws Exception {
		start();
		// Twenty shuffles make an unsolvable result less likely to go unnoticed.
		for (int i = 0; i < 20; i++) {
			shadowOf(game).clickMenuItem(4);
			assertTrue(solvable());
		}
		ImageAdapter adapter = tiles();
		Bitmap[] before = order();
		// An array, so the anonymous observer can set the flag.
		final boolean[] changed = {false};
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { changed[0] = true; }
		});
		shadowOf(game).clickMenuItem(4);
		// The reshuffle must notify observers so the grid redraws.
		assertTrue(changed[0]);
		assertSame(adapter, tiles());
		assertSameTiles(before, order());
	}

	@Test
	public void menuAideSlidesInTheWholePictureAndATapBringsBackTheSameGrid() throws Exception {
		start();
		Bitmap[] before = order();
		shadowOf(game).clickMenuItem(3);
		ViewGroup content = game.findViewById(android.R.id.content);
		// Help replaces the content view; its first child must be the picture view.
		ImageView help = (ImageView) content.getChildAt(0);
		assertEquals(R.id.ImageView01, help.getId());
		assertSame(tiles().getImage(), ((BitmapDrawable) help.getDrawable()).getBitmap());
		assertTrue(help.getAnimation() instanceof TranslateAnimation);

		// A tap on the help picture must restore the same grid object and tile order.
		help.performClick();
		assertSame(game.gridView, content.getChildAt(0));
		assertEquals(Arrays.asList(before), Arrays.asList(order()));
	}

	@Test
	public void menuQuitterClosesTheGame() throws Exception {
		// Menu item 0 must finish the game.
		shadowOf(start()).clickMenuItem(0);
		assertTrue(game.isFinishing());
	}

	/** Starts the game as another app does to open a picture, with its uri as the intent's data. */
	private Bitmap open(Uri uri, byte[] picture) {
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
		String found = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		assertEquals(Taquin.class.getName(), found);
		// Built with the VIEW intent, so the game reads its picture from the intent's data.
		game = Robolectric.buildActivity(Taquin.class, view).setup().get();
		return tiles().getImage();
	}

	static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PNG is blank (transparent ARGB_8888); only its size matters, and the other tests
		// reuse it.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void openingAPictureBuildsThePuzzleFromItScaledToTheScreen() {
		Bitmap wide = open(Uri.parse("content://pictures/wide"), png(640, 400));
		// Each picture is expected scaled by one factor to fit 320x470: 640x400 and 300x940 both
		// by 0.5, while 600x480 is limited by width, 320/600, giving 320x256.
		assertEquals(Arrays.asList(320, 200), Arrays.asList(wide.getWidth(), wide.getHeight()));
		Bitmap tall = open(Uri.parse("content://pictures/tall"), png(300, 940));
		assertEquals(Arrays.asList(150, 470), Arrays.asList(tall.getWidth(), tall.getHeight()));
		Bitmap odd = open(Uri.parse("content://pictures/odd"), png(600, 480));
		assertEquals(Arrays.asList(320, 256), Arrays.asList(odd.getWidth(), odd.getHeight()));
	}

	@Test
	public void anUnreadablePictureFallsBackToTheBuiltInOne() {
		// These bytes decode to no image, so the built-in picture must be used instead.
		Bitmap built = open(Uri.parse("content://pictures/broken"), "not a picture".getBytes());
		assertTrue(built.sameAs(BitmapFactory.decodeResource(game.getResources(), R.drawable.rukia)));
	}
}
