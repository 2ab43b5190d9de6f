/*
 * Lists the device's external images in a Gallery fed by a BrowserAdapter built over a MediaStore
 * query for the _ID and DATA columns. Tapping an image saves its content URI under the "uri"
 * preference and closes the activity, so Taquin loads that image when it resumes.
 */
package fr.drarino.android.Taquin;

import android.app.Activity;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class Browser extends Activity implements AdapterView.OnItemClickListener {
	
	private Gallery gallery;

	protected SharedPreferences settings;
	protected SharedPreferences.Editor editor;
	
	private BrowserAdapter browserAdapter;
    
	private static final String[] PROJECTION = new String[] {
		MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
    };
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainbrowser);

		//Creation de la gallery et configuration de ses parametre
		gallery = (Gallery) findViewById(R.id.gallery);
		browserAdapter = new BrowserAdapter(
				this, 
				MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION)
			);
		
		//Recuperation des "settings" et ouverture a l'ecriture d'un editeur
		settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = settings.edit();
		
		gallery.setAdapter(browserAdapter);
		gallery.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds the picked image's content URI by appending the adapter's item id to the external
		// images URI. The commit happens before finish() so the value is already stored when the
		// previous screen resumes.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		editor.putString("uri", uri.toString());
		editor.commit();
		finish();
	}
}
