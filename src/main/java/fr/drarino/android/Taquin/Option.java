package fr.drarino.android.Taquin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

/**
 * Options screen. Rows, cols and permut are written to the default preferences only when Ok is
 * pressed.
 */
public class Option extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	protected SharedPreferences settings;
	protected SharedPreferences.Editor editor;

	protected int rows=3, cols=3;
	protected int nbPermut=6;
	private RadioGroup radioRowsCols;
	private RadioGroup radioLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		/* Activation des eventRadioButton */
		radioRowsCols = (RadioGroup) findViewById(R.id.RadioGroupRowsCols);
		radioLevel = (RadioGroup) findViewById(R.id.RadioGroupLevel);
		Button buttonOk = (Button) findViewById(R.id.Button01);

		settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = settings.edit();

		//Si on lance le menu d'option a partir d'une Intent selection d'image dans Gallery
		//recupere l'uri et met l'image dans le blocs note avec l'uri
		try {
			// With no Intent data, getData() is null and the exception is swallowed, so "uri"
			// stays as it was. The new uri is committed only when Ok is pressed.
			editor.putString("uri", getIntent().getData().toString()); 
		} catch (NullPointerException e) {}

		/* On ecoute et ecris les preference utilisateur */
		radioRowsCols.setOnCheckedChangeListener(this);
		radioLevel.setOnCheckedChangeListener(this);
		// Both listeners are registered before autoCheck, so checking the saved choice also sets
		// rows, cols and nbPermut.
		autoCheck();

		buttonOk.setOnClickListener(this);
	}

	public void autoCheck() {
		//Coche automatiquement la preference utilisateurs 
		// comme elle a ete enregistre dans les "settings"

		switch (settings.getInt("rows", rows)) {
		case 3: radioRowsCols.check(R.id.RadioButton3x3); break;
		case 6: radioRowsCols.check(R.id.RadioButton6x6); break;
		default: radioRowsCols.check(R.id.RadioButton4x4);
		}

		switch (settings.getInt("permut", 0)) {
		case 4: radioLevel.check(R.id.RadioButtonEasy); break;
		case 8: radioLevel.check(R.id.RadioButtonHard); break;
		default: radioLevel.check(R.id.RadioButtonNormal);
		}

	}

	/**
	 * One switch serves both groups because their button ids are distinct.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//Ce sert de listener sur les 2 groupes de radioButton

		switch (checkedId) {
		case R.id.RadioButton3x3: cols=3; rows=3; break;
		case R.id.RadioButton4x4: cols=4; rows=4; break;
		case R.id.RadioButton6x6: cols=6; rows=6; break;
		case R.id.RadioButtonEasy: nbPermut=4; break;
		case R.id.RadioButtonNormal: nbPermut=6; break;
		case R.id.RadioButtonHard: nbPermut=8; break;
		}
        
	}

	public void onClick(View v) {
		//OnClickListener sur le bouton "Ok"

		//enregistre les changements de l'utilisateur dans les "settings"
		editor.putInt("cols", cols);
		editor.putInt("rows", rows);
		editor.putInt("permut", nbPermut);
		editor.commit();
		finish();
	}
}
