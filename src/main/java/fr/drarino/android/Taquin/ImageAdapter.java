package fr.drarino.android.Taquin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter for the puzzle grid. tabImg holds the tiles in their current order, answer holds the
 * solved order, and blackPosition is the index of the blank tile.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private Bitmap[] tabImg;
	private Bitmap img;
	private int rows, cols, totalCase, blackPosition;
	private int nbPermutation = 4;
	private int width, height, windowW, windowH;

	//Table qui ne peut pas etre melange
	private Bitmap[] answer;

	//Constructeur de la classe image Adapter
	public ImageAdapter(Context c, Bitmap imgIntent, int nbRows, int nbCols, int ww, int wh, int permut) {
		mContext = c;
		rows = nbRows;
		cols = nbCols;
		windowW = ww;
		windowH = wh;
		totalCase = rows*cols;
		nbPermutation = permut;

		if (imgIntent != null) {
			img = imgIntent;
		}
		else {
			img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rukia);
		}

		//On redimensionne le drawable a la taille d'un ecranPerso
		ArrayList<Integer> tImg = tailleImage(img.getWidth(), img.getHeight());
		// tailleImage shrinks the image to fit the screen. Images that already fit keep their
		// size.
		img = Bitmap.createScaledBitmap(img, tImg.get(0) , tImg.get(1), true);

		//On decoupe l'image en n partie et on ajoute l'image tabImg et on le melange
		cutImage();
	}

	public int getCount() {
		return tabImg.length;
	}

	public Object getItem(int position) {
		return tabImg[position];
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public int getBlackPosition() {
		return blackPosition;
	}
	
	public int getNbRows() {
		return rows;
	}

	public Bitmap getImage() {
		return img;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {  
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(2, 2, 2, 2);
			imageView.setAdjustViewBounds(true);
		} 
		else {
			imageView = (ImageView) convertView;
		}
		//ajouter une image ala position "position"
		imageView.setImageBitmap(tabImg[position]);
		return imageView;
	}

	public void cutImage() {
		//Decoupe l'image en n partie et on les mets dans le tableau tabImg
		//On met aussi le tableau tabImg dans le tableau 'answer' qui est notre grille finale

		tabImg = new Bitmap[totalCase];
		answer = new Bitmap[totalCase];

		// Integer division drops any leftover pixels, e.g. 480/3 = 160. The loop wraps to a new
		// line every "rows" tiles, so each line of the image holds "rows" tiles.
		width = img.getWidth()/rows;
		height = img.getHeight()/cols;

		int x=0, y=0;
		for (int i=0; i<totalCase; i++) {
			tabImg[i] = Bitmap.createBitmap(img, x, y, width, height); // Regle l'ordre des images dans la grille

			// Si on arrive en bout de ligne on passe a la ligne suivant sinon on avance sur la meme ligne
			if (i%rows==rows-1) { 
				y+=height;
				x=0;
			} 
			else {
				x+=width;
			}
		}

		//Remplace la case en haut a gauche par une case transparente
		blackPosition = 0;
		// The blank is an empty ALPHA_8 bitmap of one tile's size, and it always starts at the
		// top-left.
		tabImg[blackPosition] = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

		//Table qui ne peut pas etre melange
		answer = tabImg.clone();

		shuffle(nbPermutation);
	}

	/**
	 * An odd n is raised to the next even number and n < 1 becomes 2, e.g. 5 -> 6 and -3 -> 2.
	 * pos1 and pos2 can be equal, which makes that swap a no-op. The puzzle stays solvable only
	 * while the swaps made and the blank's steps from the top-left have the same parity, so when
	 * they differ two tiles other than the blank are swapped once more.
	 */
	public void shuffle(int n) {
		// Melange tabImg avec n echanges et change aussi la position de la case transparente

		if (n%2!=0 && n>=1) n++;
		if (n<1) n=2;

		int parity = blackPosition/cols + blackPosition%cols;
		for (int i=0; i<n; i++) {
			int pos1 = (int) (Math.random() * tabImg.length);
			int pos2 = (int) (Math.random() * tabImg.length);

			Bitmap tmp = tabImg[pos1];

			// Keeps blackPosition on the blank whenever the blank is one of the two swapped cells.
			if (pos1 == blackPosition) {
				blackPosition = pos2;
			}
			else if (pos2 == blackPosition) {
				blackPosition = pos1;
			}

			if (pos1 != pos2) parity++;
			tabImg[pos1] = tabImg[pos2];
			tabImg[pos2] = tmp;
		}
		if ((parity + blackPosition/cols + blackPosition%cols) % 2 != 0) {
			int pos1 = (blackPosition+1) % tabImg.length, pos2 = (blackPosition+2) % tabImg.length;
			Bitmap tmp = tabImg[pos1];
			tabImg[pos1] = tabImg[pos2];
			tabImg[pos2] = tmp;
		}
		notifyDataSetChanged();
	}

	public boolean gameEnd() {
		// Teste si tabImg=answer

		for (int i=0; i<answer.length; i++) {
			if ( tabImg[i] != answer[i] ) return false;
		}
		return true;
	}

	public int directionRight() {
		//retourne la position de la case droite par rapport a la case noir
		if (!(blackPosition%cols==cols-1)) {
			return blackPosition+1;
		}
		return -1;
	}
	public int directionLeft() {
		//retourne la position de la case gauche par rapport a la case noir
		if (!(blackPosition%cols==0)) {
			return blackPosition-1;
		}
		return -1;
	}
	public int directionTop() {
		//retourne la position de la de la case haut par rapport a la case noir
		if (!(blackPosition-cols<0)) {
			return blackPosition-cols;
		}
		return -1;
	}
	public int directionDown() {
		//retourne la position de la de la case bas par rapport a la case noir
		if (!(blackPosition+cols>=cols*rows)) {
			return blackPosition+cols;
		}
		return -1;
	}
	
	/**
	 * Swaps the tile at position with the blank. move does not check that position is next to the
	 * blank, so callers must pass a neighbour index or -1.
	 */
	public void move(int position) {
		if (position != -1) {

			Bitmap nImg = tabImg[blackPosition]; //sauvegarde la case noir et ajoute
			tabImg[blackPosition] = tabImg[position];
			tabImg[position] = nImg;
			blackPosition = position;

			notifyDataSetChanged();
		}
	}
	
	public ArrayList<Integer> tailleImage(int width, int height) {
		/*On redimensionne l'image par rapport a la taille de l'écran de l'appareils*/

		//teste si l'image a dimensionne n'est pas plus grand que l'écran
		ArrayList<Integer> tailleImg = new ArrayList<Integer>();
		// The other side keeps the aspect, e.g. 1200x800 on a screen 480 wide gives 480x320.
		if (width>=height && width>=windowW) {
			tailleImg.add(windowW); //width
			tailleImg.add(height*windowW/width); //height
		}
		else if (width<=height && height>=windowH) {
			tailleImg.add(width*windowH/height); //width
			tailleImg.add(windowH); //height
		}
		else {
			//l'image tient dans l'ecran : on garde sa taille
			tailleImg.add(width);
			tailleImg.add(height);
		}
		return tailleImg;
	}
}
