package fr.drarino.android.Taquin;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Adapter for the Browser's Gallery: one item per row of the cursor. An item's id is the row's _ID
 * and its view shows the picture found at the row's DATA path.
 */
public class BrowserAdapter extends BaseAdapter {

	private Context mContext;
	private Cursor cursor;

	//Constructeur de la classe BrowserAdapter
	public BrowserAdapter(Context c, Cursor images) {
		mContext = c;
		cursor = images;
	}

	public int getCount() {
		return cursor.getCount();
	}

	public Object getItem(int position) {
		//chemin de l'image a la position "position"
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	}

	public long getItemId(int position) {
		cursor.moveToPosition(position);
		return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(150, 150));
		}
		else {
			imageView = (ImageView) convertView;
		}
		//ajouter l'image du fichier a la position "position"
		imageView.setImageBitmap(BitmapFactory.decodeFile((String) getItem(position)));
		return imageView;
	}
}
