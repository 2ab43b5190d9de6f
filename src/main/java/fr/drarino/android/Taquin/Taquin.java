/*
 * Runs the sliding-tile puzzle. It builds an ImageAdapter from the image and grid settings stored
 * in the default preferences and shows the tiles in a GridView. A tap on a tile next to the blank,
 * or a directional key, moves a tile into the blank; the grid is then checked against the solved
 * order, and a dialog offers a reshuffle or quitting. The options menu opens an image browser or
 * Option, which write those preferences, and the puzzle is rebuilt on every resume so their
 * choices take effect.
 */
package fr.drarino.android.Taquin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class Taquin extends Activity implements View.OnKeyListener, AdapterView.OnItemClickListener {

	protected GridView gridView;

	private ImageAdapter adapter;
	private AlertDialog.Builder dialogBox;
	
	//Constantes pour le menu
	private final static int QUIT = 0;
	private final static int OPEN = 1;
	private final static int OPTIONS = 2;
	private final static int HELP = 3;
	private final static int SHUFFLE = 4;
	             
	//Constantes de niveau par default
	private final static int ROWS = 3;
	private final static int COLS = 3;
	private final static int PERMUT = 6;


	private Display currentDisplay;

	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//recuperation de la taille de l'ecran
		currentDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Creation et configuration du grid view
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		gridView.setOnKeyListener(this);

		//Creer l'image du menu
		createImage();
	}
	
	/**
	 * Also runs right after onCreate, so each return to this screen builds a fresh shuffled
	 * puzzle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//si on revient au menu on creer l'image
		createImage();
	}

	private void createImage() {
		//Creer l'image du puzzle

		try {
			//Ouverture du document de l'image selectionnee dans la Gallery
			Bitmap img;
			// An empty stored "uri" means no image was picked, so the URI the activity was started
			// with is used instead. Any exception while loading lands in the catch below, which
			// passes null so ImageAdapter falls back to its built-in drawable.
			if (settings.getString("uri", "").equals("")) 
				img = MediaStore.Images.Media.getBitmap(getContentResolver(), getIntent().getData());
			else
				img = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(settings.getString("uri", "")));
			
			// Rows and columns default to 3 and the swap count to 6 until Option saves them.
			adapter = new ImageAdapter(this, img, settings.getInt("rows", ROWS), settings.getInt("cols", COLS), currentDisplay.getWidth(), currentDisplay.getHeight(), settings.getInt("permut", PERMUT));
		}
		catch (Exception e) {
			adapter = new ImageAdapter(this, null, settings.getInt("rows", ROWS), settings.getInt("cols", COLS), currentDisplay.getWidth(), currentDisplay.getHeight(), settings.getInt("permut", PERMUT));
		}

		gridView.setAdapter(adapter);
		// The column count must match the adapter's cols, because its direction methods index
		// tiles as row*cols+column.
		gridView.setNumColumns(settings.getInt("cols", COLS));
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Only a tile beside the blank moves. A direction method returns -1 at a grid edge, which
		// never equals a clicked position.
		if (adapter.directionTop() == position
		|| adapter.directionDown() == position
		|| adapter.directionRight() == position
		|| adapter.directionLeft() == position) {
			adapter.move(position);
			checkGameEnd();
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		//détecte les touches appuyees

		if (event.getAction()==KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Each key names the way the tile slides: UP moves the tile below the blank up into
			// it, and the other three keys work the same way.
			case KeyEvent.KEYCODE_DPAD_UP:
			    adapter.move(adapter.directionDown());
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				adapter.move(adapter.directionTop());
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				adapter.move(adapter.directionRight());
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				adapter.move(adapter.directionLeft());
				break;
			}

			// Runs on every key-down, including keys that moved nothing.
			checkGameEnd();
		}
		// Returning false leaves the event unconsumed, so the GridView's own key handling still
		// runs.
		return false;
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ajout des item dans le menu

		menu.add(Menu.NONE, QUIT, Menu.NONE, "Quitter");
		menu.add(Menu.FIRST, OPEN, Menu.FIRST, "Ouvrir");
		menu.add(Menu.FIRST+1, OPTIONS, Menu.FIRST+1, "Options");
		menu.add(Menu.FIRST+2, HELP, Menu.FIRST+2, "Aide");
		menu.add(Menu.FIRST+3, SHUFFLE, Menu.FIRST+3, "Melanger");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Methode appele lors de la selection d'une des 5 options du menu

		switch (item.getItemId()) {
		case QUIT : menuQuit();
		break;
		case OPEN : menuOpen();
		break;
		case OPTIONS : menuOptions();
		break;
		case HELP : menuHelp();
		break;
		case SHUFFLE : menuShuffle();
		}
		return super.onOptionsItemSelected(item);
	}

	private void menuQuit() {
		finish();
	}

	private void menuHelp() {
		//Active la vue d'aide puis creer la vue de l'image complete en Animation puis Setonclick sur la vue complet

		setContentView(R.layout.mainhelp);

		ImageView imageHelp = (ImageView) findViewById(R.id.ImageView01);
		imageHelp.setImageBitmap(adapter.getImage());

		// Slides the solved image in from the screen's right edge to its place over one second.
		TranslateAnimation animationHelp = new TranslateAnimation(currentDisplay.getWidth(), 0, 0, 0);
		animationHelp.setDuration(1000);
		imageHelp.setAnimation(animationHelp);
		imageHelp.startAnimation(animationHelp);

		imageHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Puts the existing grid view back, so the adapter and its tile order survive a
				// visit to the help screen.
				setContentView(gridView);
			}
		});
	}

	private void menuOpen() {
		//lance Browser

		Intent intentOpen = new Intent();
		// Opened through an implicit intent, so the activity shown is the one whose filters match
		// this action, data and category.
		intentOpen.setAction("android.intent.action.VIEW");
		intentOpen.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentOpen.addCategory("fr.drarino.android.Taquin.Browser");
		startActivity(intentOpen);
	}

	private void menuOptions() {
		//Lance le menu d'option

		Intent intentOptions = new Intent();
		intentOptions.setComponent(new ComponentName(this, Option.class));
		startActivity(intentOptions);
	}

	/**
	 * Swaps tiles starting from the current arrangement, not from the solved one, using the saved
	 * swap count.
	 */
	private void menuShuffle() {
		//met le tableau d'image adapter d'un menu et le melange
		adapter.shuffle(settings.getInt("permut", PERMUT));
	}

	private void checkGameEnd() {

		// gameEnd compares tile bitmaps by reference with the solved order. On a win, "Oui"
		// reshuffles and "Non" closes the activity.
		if ( adapter.gameEnd() ) {  
			// Lance une boite de dialogue s'il a gagne
			dialogBox = new AlertDialog.Builder(this);
			dialogBox.setTitle("Bravo !");
			dialogBox.setMessage("Recommencer");
			dialogBox.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					menuShuffle();
				}
			});

			dialogBox.setNegativeButton("Non", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					menuQuit();
				}
			});

			dialogBox.show();
		}
	}
}
