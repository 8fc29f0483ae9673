/*
 * Runs the libGDX game on Android and acts as the platform side that Game calls back into, for
 * load and save file dialogs, email, update checks and opening links. The load and save calls
 * store a listener and paths in fields, then on the UI thread remove and reshow a dialog.
 * onCreateDialog builds that dialog from those fields and passes the chosen file back to the
 * stored listener. onCreate reads the package version to set the dev and beta flags given to Game.
 */
package net.ellarix.snowball;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.List;

public class SnowballActivity extends AndroidApplication implements SaveDialog, LoadDialog, Email, CheckUpdate, LinkOpener
{
	/** ID for the LOAD dialog panel */
	public static final int LOAD_DIALOG_ID = 1;
	/** ID for the SAVE dialog panel */
	public static final int SAVE_DIALOG_ID = 2;
	
	/**
	 * Set by load before its dialog is shown; the item click handler calls it, so a load dialog
	 * shown without load would have no listener.
	 */
	private FileLoadListener mLoadListener;
	private String mLoadPath;
	
	private FileSaveListener mSaveListener;
	private String mSavePath;
	private String mSaveName;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		Toast.makeText(this,"   user_one Presents\n-apps.example -", Toast.LENGTH_LONG).show();
		
		super.onCreate(savedInstanceState);
		
		// Stays 0 when the package lookup fails, and versionName becomes "?", so both flags below
		// end up false.
		int versionCode = 0;
		String versionName;
		
		try
		{
			String packName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(packName, 0).versionName;
			versionCode = this.getPackageManager().getPackageInfo(packName, 0).versionCode;	
		}
		catch (PackageManager.NameNotFoundException e)
		{
			versionName = "?";
		}
		
		boolean isDev = false, isBeta = false;
		
		// Case-sensitive substring tests, e.g. a versionName of "1.4 Beta" sets only isBeta.
		if (versionName.contains("Dev"))
		{
			isDev = true;
		}
		
		if (versionName.contains("Beta"))
		{
			isBeta = true;
		}
		
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useCompass = false;
		cfg.useAccelerometer = false;
		cfg.useWakelock = true;
		
		// This activity is passed five times, once for each platform interface it implements:
		// save, load, email, update check and link opening.
		initialize(new Game(isDev, isBeta, versionName, versionCode, new AndroidIconSetter(), new AndroidProfiler(), this, this, this, this, this), cfg);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Android calls this only the first time each id is shown and reuses the dialog
		// afterwards, so load and save remove the old dialog first: the file list and name read
		// here are those of the latest call.
		switch (id)
		{
		case LOAD_DIALOG_ID:
			// Find files
			final FileHandle[] files = getFileList().toArray(new FileHandle[0]);
			CharSequence[] fileNames = new CharSequence[files.length];
			
			for (int i = 0; i < files.length; i++)
			{
				fileNames[i] = files[i].toString();
			}

			builder.setTitle("Load Level");
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			
			builder.setItems(fileNames, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					Toast.makeText(getApplicationContext(), fileNames[item], Toast.LENGTH_SHORT).show();
					// The index chosen in the list matches files, because fileNames was filled in
					// the same order.
					mLoadListener.onFileSelected(files[item]);
				}
			});
	
			alert = builder.create();
			break;
			
		case SAVE_DIALOG_ID:
			builder.setTitle("Save Level");
		
			final EditText input = new EditText(this);			
			input.setText(mSaveName);
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
	
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// The typed name is joined to mSavePath with no separator and no extension
					// added, e.g. "/levels/" + "castle" gives "/levels/castle", so savePath must
					// end with a separator.
					String filePath = mSavePath + input.getText();
					FileHandle file = Gdx.files.absolute(filePath);
					mSaveListener.onFileSelected(file);
				}
			});
	
			alert = builder.create();
			// The text field is attached after create(), so the dialog shows it prefilled with
			// mSaveName.
			alert.setView(input);
			break;
		}
		
		return alert;
	}
	
	@Override
	public void load(String startPath, FileLoadListener listener)
	{
		// The fields are set before the UI-thread post, so the rebuilt dialog reads this call's
		// listener and path.
		mLoadListener = listener;
		mLoadPath = startPath;
		
		this.runOnUiThread(new Runnable() {
			public void run()
			{
				removeDialog(LOAD_DIALOG_ID);
				showDialog(LOAD_DIALOG_ID);
			}
		});
	}

	@Override
	public void save(String savePath, String name, FileSaveListener listener)
	{
		mSaveListener = listener;
		mSavePath = savePath;
		mSaveName = name;
		
		this.runOnUiThread(new Runnable() {
			public void run()
			{
				removeDialog(SAVE_DIALOG_ID);
				showDialog(SAVE_DIALOG_ID);
			}
		});
	}

	public List<FileHandle> getFileList()
	{
		List<FileHandle> filesFound = new ArrayList<FileHandle>();
		FileHandle fileDirectory = Gdx.files.absolute(mLoadPath);
		// The list call filters by suffix, and the loop then keeps only files that exist and whose
		// extension is exactly "lvl".
		FileHandle[] files = fileDirectory.list(".lvl");
		
		for (FileHandle file : files)
		{
			if (file.exists() && file.extension().equals("lvl"))
			{
				Gdx.app.log("Files", "Added level " + file.path() + " to list.");
				filesFound.add(file);
			}
		}
		
		return filesFound;
	}

	@Override
	public void compose(String address, String subject, String text, String chooserText)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
        
		emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        
        // The chooser lets the user pick a mail app, with chooserText as its title.
        this.startActivity(Intent.createChooser(emailIntent, chooserText));
	}
	
	@Override
	public void checkUpdate(final int versionCode, final UpdateAvailableCallback callback)
	{
		this.runOnUiThread(new Runnable() {
			public void run()
			{
				// The task gets the caller's version code and callback and is started from the UI
				// thread.
				UpdateTask task = new UpdateTask(versionCode, callback);
				task.execute();
			}
		});
	}

	@Override
	public void open(String link)
	{
		// A null link, such as getUpdateLink gives when no update link is stored, does nothing.
		if (link != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			startActivity(intent);
		}
	}
}
