/*
 * Shows a grid of the zip files found in the smartcube/cubes folder on external storage. Each tile
 * shows the file name and a preview image read from inside that zip. Tapping a tile opens a dialog
 * with a live thumbnail cube built from the zip's settings.json, and its Set button loads that
 * cube and closes the activity. A long press offers rename or delete, and both rebuild the list
 * through fillData. The click and context-menu handlers store the chosen grid position in
 * selectedPosition, and the dialogs later use it as an index into listZipFiles.
 */
package com.ixvadex.smartcubelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;

import java.io.File;

public class GalleryGrid extends SherlockActivity {
	/**
	 * Screen density, set in onCreate and used by getCubePreviewBitmap to turn 150 dp into pixels;
	 * for example, a density of 2.0 gives 300 px.
	 */
	private static float scale = 1.0f;
	/**
	 * Grid positions map one to one onto this array. It may be null when nothing is found, and
	 * getCount then reports 0.
	 */
	File[] listZipFiles;
	private static final int CONTEXTMENU_DELETE_ID = Menu.FIRST;
	private static final int CONTEXTMENU_SET_NAME = Menu.FIRST + 1;
	private GridView myGridView;
	/**
	 * Stays -1 until a tile is tapped or long-pressed. The dialogs index listZipFiles with it, so
	 * they depend on one of those handlers having run first.
	 */
	private int selectedPosition = -1;
	ImageAdapter myImageAdapter;
	
	private static final int DIALOG_SETNAME = 1303;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerygrid);
		myGridView = (GridView) findViewById(R.id.myGridGallery);
		scale = getResources().getDisplayMetrics().density;
		// Must come after myGridView is assigned, because fillData attaches the adapter to it.
		fillData();

		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parentView, View v,
					int position, long id) {
				selectedPosition = position;

				// onCreateDialog builds and shows the preview dialog itself for this id.
				showDialog(DIALOG_SHOWCUBEPREVIEW);
			}
		});

		// Makes a long press on a tile call onCreateContextMenu, and the chosen item reaches
		// onContextItemSelected.
		registerForContextMenu(myGridView);
		
		
	}
	
	/**
	 * Rescans the folder and attaches a fresh adapter, so the grid and the file array stay aligned
	 * after a delete or rename.
	 */
	private void fillData(){
		
		String rootFolder = "/smartcube/cubes";
		File sdCard = Environment.getExternalStorageDirectory();
		String folderPath = sdCard + rootFolder;
		
		HelperFile helperFile=new HelperFile();
		
		listZipFiles = helperFile.listZipFilesOnGivenFolder(folderPath);
		myImageAdapter = new ImageAdapter(this);
		myGridView.setAdapter(myImageAdapter);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, CONTEXTMENU_SET_NAME, Menu.NONE,getString(R.string.context_menu_set_name) );
		menu.add(Menu.NONE, CONTEXTMENU_DELETE_ID, Menu.NONE,getString(R.string.context_menu_delete));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean succeed = true;
		// info.position is the tile's grid position, which is the same index into listZipFiles
		// because the adapter maps positions directly.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		case CONTEXTMENU_DELETE_ID:
			selectedPosition = info.position;
			HelperFile helperFile=new HelperFile();
			File fileSelected=listZipFiles[selectedPosition];
			helperFile.deleteFile(fileSelected);
			// Reloading right after the delete removes the tile. Without it, the later positions
			// would still point at the old array.
			fillData();
			
			break;
			
			
		case CONTEXTMENU_SET_NAME:
			selectedPosition = info.position;
			// The rename itself happens in the dialog's Ok handler, which reads the
			// selectedPosition stored here.
			showDialog(DIALOG_SETNAME);
			
			break;
			
			
			
		default:
			succeed = super.onContextItemSelected(item);
			break;
		}
		return succeed;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return listZipFiles == null ? 0 : listZipFiles.length;
		}

		/**
		 * Returns the position itself rather than the file; callers look the file up in
		 * listZipFiles.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new tile is inflated only when there is no recycled view, and its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				Log.d(Constants.LOG_TAG,"GalleryGrid getView  convertView is null");
				LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gallerygrid_tile, null);
			
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
			
			
			} else {
				Log.d(Constants.LOG_TAG,"GalleryGrid getView  convertView is not null");
				
				holder = (ViewHolder) convertView.getTag();
			}

			
			holder.textView.setText(listZipFiles[position].getName());
			// The preview is decoded from the zip entry "/preview/preview.png" each time a tile is
			// bound, including when a recycled view is reused.
			Bitmap bitmapFromZip  = HelperFile.getBitmapFromZipFile(listZipFiles[position], "/preview/preview.png");
			holder.imageView.setImageBitmap(bitmapFromZip);

				
			return convertView;
		}

		public class ViewHolder {
			TextView textView;
			ImageView imageView;
			CubeSurfaceViewThumb cubeSurfaceViewThumb;
			LinearLayout linearLayoutForAnimatedCube;
			
		}
	}

	/**
	 * Unlike the grid tiles, this reads preview.png from a folder on disk rather than from inside
	 * a zip.
	 */
	public Bitmap getCubePreviewBitmapFromFile(File folderSelectedCube) {
		Bitmap bitmapFace = null;

		HelperFile helperFile=new HelperFile();
		
		
		bitmapFace = HelperFile.getBitmapImageFromFile(folderSelectedCube.getAbsoluteFile() + "/preview/preview.png");
		
		return bitmapFace;
	}

	/**
	 * Builds a square bitmap 150 dp on each side. A face7 image is drawn at the top-left and the
	 * first other image at the centre, both at their natural size, so anything past the edge is
	 * clipped. Returns null when the folder listing is null.
	 */
	public Bitmap getCubePreviewBitmap(File folderSelectedCube) {
		Bitmap bitmapPreview = null;
		Bitmap bitmapFace = null;

		// Adding 0.5 before the int cast rounds to the nearest pixel; at a density of 1.5, 225.5
		// truncates to 225, putting the centre offset at 112.
		int previewBitmapWidth= (int)(150 * scale + 0.5f);
		HelperFile helperFile=new HelperFile();
		
		
		
		File[] listImage = helperFile.listImageFilesOnGivenFolder(folderSelectedCube);

		if (listImage != null) {

			int i = 0;
			bitmapPreview = Bitmap.createBitmap(previewBitmapWidth, previewBitmapWidth,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapPreview);
			// face 7 goes to the top-left corner, the first other face to the centre
			for (i = 0; i < listImage.length; i++) {
				if (listImage[i].getName().contains(
						"image_face7")) {
					
					bitmapFace = HelperFile.getBitmapImageFromFile(listImage[i].getAbsolutePath());


					canvas.drawBitmap(bitmapFace, 0, 0, new Paint());
					break;
				}
			}
			// Picks the first file whose name lacks image_face7, in the order the listing
			// returned.
			for (i = 0; i < listImage.length; i++) {
				if (!listImage[i].getName().contains(
						"image_face7")) {
					
					bitmapFace = HelperFile.getBitmapImageFromFile(listImage[i].getAbsolutePath());


					canvas.drawBitmap(bitmapFace, previewBitmapWidth / 2,
							previewBitmapWidth / 2, new Paint());
					break;
				}
			}

		}

		return bitmapPreview;
	}
	
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = LayoutInflater.from(this);
		CommonLibrary ixvaDexCommon = new CommonLibrary();

		switch (id) {
		
		case 48:
			return ixvaDexCommon.getDIALOG_BUYPRO(this, 25);
		// This branch builds and shows its dialog directly and then returns null.
		case DIALOG_SETNAME:
			final EditText editText = new EditText(this);
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setView(editText);
			
			alert.setTitle(getString(R.string.context_menu_set_name));
		

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // Surrounding spaces are trimmed before the name is passed to setFileName. fillData
			  // then rescans the folder so the tile shows the new name.
			  String pathName = editText.getText().toString().trim();
			  HelperFile helperFile = new HelperFile();
			  File folderSelected = listZipFiles[selectedPosition];
			  helperFile.setFileName(folderSelected, pathName);
			  fillData();
			  }
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
				  dialog.cancel();
			  }
			});

			alert.show();
			return null;
			
		// Shows the preview dialog here, then falls through to default so that null is returned.
		case DIALOG_SHOWCUBEPREVIEW:
			getDIALOG_SHOWCUBEPREVIEW().show();
		default:
			return null;
		}

	}
	
	private static final int DIALOG_SHOWCUBEPREVIEW = 1304;

	
	/**
	 * Reads settings.json from the selected zip and turns it into SharedPreferences keyed by the
	 * cube name. It then passes those preferences to a new CubeSurfaceViewThumb, so they must be
	 * built before the view is created. The view is added to the layout's container, and that
	 * layout becomes the dialog's content.
	 */
	public Dialog getDIALOG_SHOWCUBEPREVIEW() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout linearLayoutHolder = (LinearLayout) inflater.inflate(
				R.layout.cubepreviewlayout, null);
		
		// Relies on selectedPosition having been set by the tile click handler.
		File zipFile = listZipFiles[selectedPosition];
		LinearLayout linearLayoutForAnimatedCube;
		linearLayoutForAnimatedCube = (LinearLayout) linearLayoutHolder
				.findViewById(R.id.linearLayoutForAnimatedCube);
		
		String cubeName = zipFile.getName();
		((TextView) linearLayoutHolder
				.findViewById(R.id.grid_item_label))
				.setText(cubeName);
		
		SaveLoadCube saveLoadCube = new SaveLoadCube(this);
		String jsonSharedPreferences= HelperFile.getFileAsStringFromZipFile(zipFile, "/settings.json");
		SharedPreferences sharedPreferencesForThumbCube=saveLoadCube.getCubeSharedPreferencesFromFromJsonString(cubeName, 
				jsonSharedPreferences);
		
		CubeSurfaceViewThumb cubeSurfaceViewThumb = 
				new CubeSurfaceViewThumb(this, zipFile,null,
				sharedPreferencesForThumbCube,false);
		
		cubeSurfaceViewThumb
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
		linearLayoutForAnimatedCube.addView(cubeSurfaceViewThumb);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(linearLayoutHolder);
		alert.setTitle(cubeName);

		alert.setPositiveButton("Set",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
						// The file is looked up again from selectedPosition when the button is
						// pressed. After loading, it sends the "refreshAll" broadcast, shows a
						// toast and finishes the activity.
						SaveLoadCube saveLoadCube = new SaveLoadCube(GalleryGrid.this);
						saveLoadCube.loadCube(
								listZipFiles[
								             selectedPosition
						             ]
						                      );
						
						

						SmartCubeHelper.sendBroadCastToLiveWallpaperService(
								GalleryGrid.this,
								"refreshAll");
						
						Toast.makeText(GalleryGrid.this, "Cube Selected", Toast.LENGTH_SHORT).show();

						dialog.dismiss();
						finish();
					}
				});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
					}

				});
		return alert.create();

	}
}
