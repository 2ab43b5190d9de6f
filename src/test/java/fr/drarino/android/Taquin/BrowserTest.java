/*
 * Checks the path from the game's menu to a picture chosen on the device. The Media provider,
 * registered under the "media" authority, serves temporary PNG files as a cursor; the intent
 * started by menu item 1 must resolve to Browser, and Browser's Gallery is checked for its count,
 * ids and decoded sizes. Clicking the second item must save that picture's content uri under "uri"
 * and finish Browser. Resuming the paused game must then give a tile adapter built from the
 * 200x150 picture.
 */
package fr.drarino.android.Taquin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The device's media store: its pictures, with ids from 41 on, and their files. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test fills it
		 * before setupContentProvider, and both query and openFile read it.
		 */
		static File[] pictures;

		public boolean onCreate() { return true; }

		/**
		 * Projection, selection and sort are ignored: every query returns all pictures as _ID and
		 * DATA rows, the two columns BrowserAdapter reads. Row i gets id 41 + i, so two pictures
		 * give ids 41 and 42.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			for (int i = 0; i < pictures.length; i++) rows.addRow(new Object[] {41L + i, pictures[i].getPath()});
			return rows;
		}

		/**
		 * resolveType below gets this type from the provider for a content uri under this
		 * authority, so the typed intent can match by MIME type.
		 */
		public String getType(Uri uri) { return "vnd.android.cursor.dir/image"; }

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Reverses query's id scheme: the uri's last number minus 41 is the index, so
			// .../media/42 opens pictures[1]; an id outside 41..40+length throws
			// ArrayIndexOutOfBoundsException.
			return ParcelFileDescriptor.open(pictures[(int) ContentUris.parseId(uri) - 41], ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Writes a blank PNG of the given size into a new file in the rule's temporary folder, which
	 * JUnit deletes after the test.
	 */
	private File picture(String name, int width, int height) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), TaquinTest.png(width, height));
		return file;
	}

	@Test
	public void ouvrirPicksADevicePictureAndTheGameIsBuiltFromIt() throws Exception {
		// The two sizes differ so later checks can tell which file was decoded; the second,
		// 200x150, is the one clicked.
		Media.pictures = new File[] {picture("one.png", 120, 90), picture("two.png", 200, 150)};
		Robolectric.setupContentProvider(Media.class, "media");
		ActivityController<? extends Activity> controller = TaquinStart.launch();
		Taquin game = (Taquin) controller.get();

		shadowOf(game).clickMenuItem(1);
		Intent started = shadowOf(game).getNextStartedActivity();
		// The started intent carries only data; resolveType fetches its type, and the copy with
		// both lets resolveActivity match on type as well as action.
		Intent typed = new Intent(started).setDataAndType(started.getData(), started.resolveType(game));
		String found = game.getPackageManager().resolveActivity(typed, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		assertEquals(Browser.class.getName(), found);

		// The game is paused while Browser is in front, as on a device, so the resume below can be
		// checked.
		controller.pause();
		Browser browser = Robolectric.buildActivity(Browser.class, typed).setup().get();
		Gallery gallery = browser.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		// The ids come from BrowserAdapter.getItemId, the rows' _ID values 41 and 42.
		assertEquals(Arrays.asList(41L, 42L), Arrays.asList(gallery.getItemIdAtPosition(0), gallery.getItemIdAtPosition(1)));
		// With no convertView a new ImageView is made and the second row's DATA path decoded.
		ImageView second = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		Bitmap shown = ((BitmapDrawable) second.getDrawable()).getBitmap();
		assertEquals(Arrays.asList(200, 150), Arrays.asList(shown.getWidth(), shown.getHeight()));

		gallery.performItemClick(second, 1, gallery.getItemIdAtPosition(1));
		// Id 42 is expected appended to the external images uri and stored under "uri".
		assertEquals("content://media/external/images/media/42",
				PreferenceManager.getDefaultSharedPreferences(browser).getString("uri", ""));
		assertTrue(browser.isFinishing());

		controller.resume();
		// Idling the main looper runs work posted during resume before the adapter's image is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap built = ((ImageAdapter) game.gridView.getAdapter()).getImage();
		assertEquals(Arrays.asList(200, 150), Arrays.asList(built.getWidth(), built.getHeight()));
	}
}
