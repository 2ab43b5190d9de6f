/*
 * Covers Option, the settings activity, reached two ways: from the game's menu item 2, and as the
 * target of an ACTION_ATTACH_DATA intent for a PNG. The first test checks the defaults (3x3,
 * Normal), saves 6x6 and Hard, expects the resumed game to show a 6x6 grid, and checks that
 * reopening restores the choice. The second expects the attached uri saved under "uri" and used by
 * the next game. Both read the app's default SharedPreferences.
 */
package fr.drarino.android.Taquin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {

	/**
	 * The tests expect Option to write rows, cols, permut and uri to these default preferences.
	 */
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static int checked(Option option, int group) {
		// Returns the checked button's id in the RadioGroup with id group, or -1 when none is
		// checked.
		return ((RadioGroup) option.findViewById(group)).getCheckedRadioButtonId();
	}

	@Test
	public void optionsSaveTheCheckedSizeAndLevelAndTheGameIsRebuiltAtThatSize() throws Exception {
		ActivityController<? extends Activity> controller = TaquinStart.launch();
		Taquin game = (Taquin) controller.get();
		shadowOf(game).clickMenuItem(2);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Option.class.getName(), started.getComponent().getClassName());

		controller.pause();
		Option option = Robolectric.buildActivity(Option.class, started).setup().get();
		assertEquals(R.id.RadioButton3x3, checked(option, R.id.RadioGroupRowsCols));
		assertEquals(R.id.RadioButtonNormal, checked(option, R.id.RadioGroupLevel));
		option.findViewById(R.id.RadioButton6x6).performClick();
		option.findViewById(R.id.RadioButtonHard).performClick();
		// Button01 is the Ok button; pressing it must finish Option after saving.
		option.findViewById(R.id.Button01).performClick();
		assertTrue(option.isFinishing());
		// 6x6 with Hard is expected to store rows 6, cols 6 and permut 8.
		assertEquals(Arrays.asList(6, 6, 8), Arrays.asList(settings.getInt("rows", 0), settings.getInt("cols", 0), settings.getInt("permut", 0)));

		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// 6 rows by 6 columns gives 36 tiles.
		assertEquals(36, game.gridView.getAdapter().getCount());
		assertEquals(6, game.gridView.getNumColumns());

		// the saved choice comes back checked, and Ok keeps it
		option = Robolectric.buildActivity(Option.class, started).setup().get();
		assertEquals(R.id.RadioButton6x6, checked(option, R.id.RadioGroupRowsCols));
		assertEquals(R.id.RadioButtonHard, checked(option, R.id.RadioGroupLevel));
		option.findViewById(R.id.Button01).performClick();
		// Ok with nothing changed must leave the three saved ints as they were.
		assertEquals(Arrays.asList(6, 6, 8), Arrays.asList(settings.getInt("rows", 0), settings.getInt("cols", 0), settings.getInt("permut", 0)));
	}

	@Test
	public void optionsOpenedWithAPictureMakeItTheNextGamesPicture() throws Exception {
		// No stream exists for this uri until after Option has saved it, so saving needs only the
		// uri string.
		Uri picture = Uri.parse("content://pictures/chosen");
		Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(picture, "image/png");
		String found = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(attach, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		// MATCH_DEFAULT_ONLY resolution checks that the manifest lets Option receive attach
		// requests for PNGs.
		assertEquals(Option.class.getName(), found);
		Option option = Robolectric.buildActivity(Option.class, attach).setup().get();
		option.findViewById(R.id.Button01).performClick();
		assertEquals(picture.toString(), settings.getString("uri", ""));

		byte[] png = TaquinTest.png(200, 150);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
		// A fresh launch with "uri" set must use the 200-wide PNG, not the built-in picture.
		Taquin game = (Taquin) TaquinStart.launch().get();
		assertEquals(200, ((ImageAdapter) game.gridView.getAdapter()).getImage().getWidth());
	}
}
