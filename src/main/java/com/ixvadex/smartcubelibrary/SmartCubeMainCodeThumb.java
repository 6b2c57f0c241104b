/*
 * Draws a slowly rotating, textured 3D cube over a tiled or single-colour background on an Android
 * Canvas, with face images taken from a zip file or fetched from a server. The constructor loads
 * the images: LoadImagesTask reads a zip, and FetchImageTask works through imageFetchQueue, which
 * holds seven image URLs and then settings.json. For each frame, drawFrame draws the background,
 * then drawCube. drawCube calls calculate3dCube, which rotates and projects eight corners from
 * elapsed time and sorts the six faces by depth. drawSurface then warps each face onto its
 * projected quad. The caller's Runnable is posted on mHandler while the view is visible, and
 * preference keys set the background, colour and transparency.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.ixvadex.mobilerisecommonlibrary.Log;
import com.ixvadex.smartcubelibrary.pojo.ServerCube;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import java.util.zip.ZipEntry;

public class  SmartCubeMainCodeThumb
{
	public float mOffset;
	private boolean mVisible;
	/**
	 * Delay between frames in milliseconds; 16 ms gives about 62 frames per second (1000 / 16 =
	 * 62.5).
	 */
	private int refreshMiliseconds = 16;

	/**
	 * These fields are static, so every instance shares them. The screen size bounds the
	 * background tiling.
	 */
	static int screenWidth=0;
	static int screenHeight=0;
	/**
	 * Canvas offset of the cube's centre. All projected corners are relative to this point.
	 */
	static int cubePositionX=75;
	static int cubePositionY=75;

	private Bitmap Bitmap_Background=null;
	private int colorBackground=Color.BLACK;
	private boolean isBackgroundBitmapVisible=true;

	private Context context;
	private boolean isDownload;

	OnFetchCompleteListener onFetchCompleteListener;

	/**
	 * ImageContainer entries that FetchImageTask polls in insertion order until the queue is
	 * empty.
	 */
	LinkedList imageFetchQueue=new LinkedList();

	HashMap cubeFaceImages=new HashMap();


	
	/**
	 * When true, all six faces are sorted and drawn back to front; otherwise only the three
	 * nearest are drawn.
	 */
	private boolean isCubeTransparent=false;
	private float xrot = 0.0f;
	/**
	 * Paint used for the faces. Its alpha carries the cube opacity set from preferences.
	 */
	private final Paint mPaint;
	private final Paint paintBackground;
	private Matrix mMatrix = new Matrix();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so frames
	 * run on that thread.
	 */
	final Handler mHandler = new Handler();
	private Runnable mDrawCube;

	//Used for surface list sorting logic																																						
	Hashtable<Float,Integer> hashtableForVisibilitySorting = new Hashtable<Float, Integer>();										
	/**
	 * Built from the still-empty Hashtable, so it starts empty; calculate3dCube clears and refills
	 * it every frame.
	 */
	Vector<Float> vektorForVisibilitySorting =  new Vector<Float>(hashtableForVisibilitySorting.keySet());														

	/**
	 * Surface numbers 1 to 6, nearest first. It starts as all zeros, which drawSurface skips until
	 * the first sort fills it.
	 */
	private  int visibleFaces[] = new int[6];
	private float yrot = 0.0f;
	/**
	 * Each 10 ms of elapsed time turns the cube by rotationSpeed/5000 radians; 20 gives 0.004.
	 */
	private int rotationSpeed = 20;

	private SharedPreferences mPrefs;

	private CubeSurface cubeSurfaces[] = new CubeSurface[6];
	private CustomPoint cpoints[];
	/**
	 * Sets the cube in 3D: corners sit at ±2×cubeFacePixel, and the same value scales the
	 * perspective divisor.
	 */
	private int cubeFacePixel=50;//Size of a single cube surface

	/**
	 * Side of the square source space that each face bitmap is drawn into before it is warped.
	 */
	private int fixedCubeFacePixel=50;
	/**
	 * Corners (0,0), (0,F), (F,F), (F,0), in the same order as each row of cubeSurfacePoints. The
	 * initializer captures F once, so the array must be rebuilt whenever fixedCubeFacePixel
	 * changes.
	 */
	private float fixedSrcSurfacePoints[] = new float[]{0, 0, 0, fixedCubeFacePixel+0, fixedCubeFacePixel,fixedCubeFacePixel, fixedCubeFacePixel, 0};

	//Indices into cpoints of the four corners of each of the six faces
	int cubeSurfacePoints [][]= new int[6][];
	{
		// In each row, the n-th corner index is paired with the n-th source corner. For face 0,
		// point 3 (-,+,-) maps to (0,0) and point 0 (-,-,-) maps to (0,F); all of its points have
		// z = -p3d.
		cubeSurfacePoints[0] = new int[]{3 , 0 , 1 , 2};
		cubeSurfacePoints[1] = new int[]{7 , 3 , 2 , 6};
		cubeSurfacePoints[2] = new int[]{4 , 7 , 6 , 5};
		cubeSurfacePoints[3] = new int[]{0 , 4 , 5 , 1};
		cubeSurfacePoints[4] = new int[]{4 , 0 , 3 , 7};
		cubeSurfacePoints[5] = new int[]{6 , 2 , 1 , 5};
	}

	/**
	 * Needs mPrefs, which the constructor sets, and reapplies every stored preference key to this
	 * cube.
	 */
	public void onCreate() 
	{
		refreshAllCubeSettings(mPrefs);
	}

	public void onDestroy() 
	{
		logCustom(" onDestroy()");        
		// Drops any pending frame, so the draw loop stops.
		mHandler.removeCallbacks(mDrawCube);
	}

	/**
	 * Starts the draw loop when visible and stops it when hidden; drawFrame keeps rescheduling
	 * only while mVisible is true.
	 */
	public void onVisibilityChanged(boolean visible) 
	{
		mVisible = visible;
		logCustom("onVisibilityChanged isVisible="+visible); 
		if (visible) {
			mHandler.postDelayed(mDrawCube, refreshMiliseconds);
		} else {
			mHandler.removeCallbacks(mDrawCube);
		}
	}

	/**
	 * The body is empty, so every logCustom call in this class does nothing.
	 */
	public void logCustom(String log)
	{
	}

	/**
	 * Returns seven slots: 0 to 5 hold faces in the order the helper lists the entries, and 6
	 * holds the entry whose name contains image_face7. Slots that get no image stay null. It
	 * expects at most six non-background images.
	 */
	public Bitmap[] getcubeSurfacesBitmapsFromZip(File zipFile)
	{
		HelperFile helperFile = new HelperFile();
		ArrayList<ZipEntry> files = helperFile.listImageZipEntriesOnGivenZipFolder(zipFile, Constants.SmartCubeSavedCubesSDCardThumbFolderName);
		if(files==null)
		{
			return null;
		}
		else
		{
			SmartCubeHelper smartCubeHelper=new SmartCubeHelper();
			Bitmap imageBitmaps[] = new Bitmap[7];
			int surfaceCounter=0;
			for (int i = 0; i < files.size(); i++) 
			{
				ZipEntry zipEntry= files.get(i);
				Bitmap bitmap = HelperFile.getBitmapFromZipEntry(zipFile, zipEntry);
				if(zipEntry.getName().contains("image_face7"))//Background is not a cube surface, so it goes to slot 6
				{
					imageBitmaps[6]=bitmap;
				}
				else{
					imageBitmaps[surfaceCounter]=bitmap;
					surfaceCounter++;
				}
			}
			return imageBitmaps;
		}
	}



	/**
	 * Same slot layout as the zip variant, but it reads image files directly from a folder.
	 */
	public Bitmap[] getcubeSurfacesBitmapsFromFolder(File folderThumb)
	{
		HelperFile helperFile = new HelperFile();
		File files[] = helperFile.listImageFilesOnGivenFolder(folderThumb);
		if(files==null)
		{
			return null;
		}
		else
		{
			SmartCubeHelper smartCubeHelper=new SmartCubeHelper();
			Bitmap imageBitmaps[] = new Bitmap[7];
			int surfaceCounter=0;
			for (int i = 0; i < files.length; i++) 
			{
				String imagePath =  files[i].getAbsolutePath();
				Bitmap bitmap = HelperFile.getBitmapImageFromFile(imagePath);

				{
					if(files[i].getName().contains("image_face7"))//Background is not a cube surface, so it goes to slot 6
					{
						imageBitmaps[6]=bitmap;
					}
					else{
						imageBitmaps[surfaceCounter]=bitmap;
						surfaceCounter++;
					}
				}

			}
			return imageBitmaps;
		}


	}

	

	/**
	 * Draws only when a canvas is given, but still reschedules. Removing callbacks first keeps a
	 * single pending frame even if drawFrame is called from elsewhere.
	 */
	void drawFrame(Canvas c) 
	{
		if (c != null)
		{
			drawBackground(c);
			drawCube(c);
		}
		mHandler.removeCallbacks(mDrawCube);
		if (mVisible) {
			mHandler.postDelayed(mDrawCube, refreshMiliseconds);
		}
	}

/**
 * Horizontal shift of the background tiles. The tiling loop widens by |offsetX| so that a leftward
 * shift still reaches the right edge.
 */
private int offsetX=0;

	/**
	 * Tiles the bitmap in columns from left to right and down each column. For example, with
	 * screenWidth 300 and a 128-px-wide bitmap, columns start at 0, 128 and 256, and the loop
	 * stops at 384 ≥ 300. Otherwise it fills with colorBackground.
	 */
	void drawBackground(Canvas c) 
	{
		if(isBackgroundBitmapVisible && Bitmap_Background!=null)
		{
			c.save();
			c.translate(0,0);
			int widthB = Bitmap_Background.getWidth();
			int heightB = Bitmap_Background.getHeight();
			int totalCoveredWidth=0;

			//Tile the background over the screen
			while(totalCoveredWidth<screenWidth+Math.abs(offsetX))
			{
				c.drawBitmap(Bitmap_Background, totalCoveredWidth+offsetX, 0, paintBackground);
				int totalCoveredHeight=heightB;
				while(totalCoveredHeight<screenHeight)
				{
					c.drawBitmap(Bitmap_Background, totalCoveredWidth+offsetX, totalCoveredHeight, paintBackground);
					totalCoveredHeight+=heightB;
				}
				totalCoveredWidth+=widthB;
			}
			c.restore();
		}
		else
		{
			c.drawColor(colorBackground);
		}
	}

	/**
	 * Back faces (indices 5 to 3) are drawn before front ones, so nearer faces paint over farther
	 * ones. visibleFaces[0] is drawn last.
	 */
	void drawCube(Canvas c) 
	{
		calculate3dCube();
		
		c.save();
		c.translate(cubePositionX, cubePositionY);

		if(isCubeTransparent)//Back faces are only drawn when the cube is transparent
		{
			drawSurface(c, visibleFaces[5]);
			drawSurface(c, visibleFaces[4]); 
			drawSurface(c, visibleFaces[3]); 
		}
		drawSurface(c, visibleFaces[2]);
		drawSurface(c, visibleFaces[1]);
		drawSurface(c, visibleFaces[0]);
		
		c.restore();
	}

	private long mStartTime;
	private long mStartTimeForY;
	public void calculate3dCube()
	{	
		// Time is counted from construction, where both start times are set.
		long elapsedMillis = SystemClock.elapsedRealtime() - mStartTime;
		long elapsedMillisForY = SystemClock.elapsedRealtime() - mStartTimeForY;

		//Wrap the elapsed time every 30 minutes
	    elapsedMillis = elapsedMillis % (1000*60*30);
	    elapsedMillis=elapsedMillis /10;
	    elapsedMillisForY = elapsedMillisForY % (1000*60*30);
	    elapsedMillisForY=elapsedMillisForY /10;
	    
		// Example: 5000 ms elapsed becomes 500 units, and 500 × (20/5000) = 2.0 radians. After the
		// 30-minute wrap, units peak at 179999.
		xrot = elapsedMillis*(rotationSpeed/5000.0f);
		yrot = elapsedMillisForY*(rotationSpeed/5000.0f);
				
		double s1;
		double c1;
		double s2;
		double c2;

		s1 = Math.sin(xrot);
		c1 = Math.cos(xrot);

		s2 = Math.sin(yrot);
		c2 = Math.cos(yrot);

		// The cube spans ±p3d on each axis, so p3d = 100 for cubeFacePixel 50. Corners 0 to 3
		// start at z = -p3d and corners 4 to 7 at z = +p3d.
		int p3d=cubeFacePixel*2;
		cpoints[0]=calculate3DPoints(-p3d,-p3d,-p3d,s1,c1,s2,c2);
		cpoints[1]=calculate3DPoints(p3d,-p3d,-p3d,s1,c1,s2,c2);
		cpoints[2]=calculate3DPoints(p3d,p3d,-p3d,s1,c1,s2,c2);
		cpoints[3]=calculate3DPoints(-p3d,p3d,-p3d,s1,c1,s2,c2);
		cpoints[4]=calculate3DPoints(-p3d,-p3d,p3d,s1,c1,s2,c2);
		cpoints[5]=calculate3DPoints(p3d,-p3d,p3d,s1,c1,s2,c2);
		cpoints[6]=calculate3DPoints(p3d,p3d,p3d,s1,c1,s2,c2);
		cpoints[7]=calculate3DPoints(-p3d,p3d,p3d,s1,c1,s2,c2);

		/* Sum the z values of each surface and sort the surfaces by that sum,
		   so the order of drawing follows the visibility to the user.
		 */ 

		hashtableForVisibilitySorting.clear();


		// Surfaces are keyed by the sum of their z values, so two faces with equal sums would
		// overwrite each other in the Hashtable. Each clash is nudged up to the next float until the
		// key is free, which keeps all six entries. The stored value is i+1, a surface number from
		// 1 to 6.
		for(int i=0;i<6;i++)
		{
			float calculatedZvalue=calculateSurfaceZvalues(i);

			Integer IntegerObject = hashtableForVisibilitySorting.get(calculatedZvalue);
			//While there is an integer object with same key ,we increment the key
			while(IntegerObject!=null)
			{
				calculatedZvalue=Math.nextUp(calculatedZvalue);
				IntegerObject = hashtableForVisibilitySorting.get(calculatedZvalue);
			}
			hashtableForVisibilitySorting.put(calculatedZvalue, i+1);
		}

		// Larger z is nearer after projection, so the descending sort puts the nearest face first.
		// Example with both angles zero: face 2 sums to +400 and face 0 to -400. The other four
		// sum to 0 and are nudged to 0, 1, 2 and 3 float steps, which gives visibleFaces = 3, 6,
		// 5, 4, 2, 1.
		vektorForVisibilitySorting.clear();
		// Put the keys into a vector
		vektorForVisibilitySorting.addAll(hashtableForVisibilitySorting.keySet());
		// sort the vector in descending order
		Collections.sort(vektorForVisibilitySorting,Collections.reverseOrder());

		// These are the highest indices filled in visibleFaces: 2 fills three entries and 5 fills
		// six.
		int numberOfVisibleFaces=2;//By default only 3 faces are drawn
		if(isCubeTransparent)//If cube is transparent all 6 faces are drawn
		{
			numberOfVisibleFaces=5;
		}

		for(int i=numberOfVisibleFaces;i>=0;i--)
		{
			visibleFaces[i]=hashtableForVisibilitySorting.get(vektorForVisibilitySorting.get(i));
		}
	}
	
	
	/**
	 * Returns the projected x and y together with the rotated depth z. drawSurface uses x and y,
	 * and the face sort uses z.
	 */
	public CustomPoint calculate3DPoints(int x1,int y1,int z1,double s1,double c1,double s2,double c2)
	{
		float calculate3DPoints_newx1,calculate3DPoints_newy1,calculate3DPoints_newz1,calculate3DPoints_startX,calculate3DPoints_startY;

		//Rotate around the x axis, then around the y axis, then project with perspective
		calculate3DPoints_newy1 = (float) (y1 * c1 + z1 * s1);
		calculate3DPoints_newz1 = (float) (z1 * c1 - y1 * s1);
		calculate3DPoints_newx1 = (float) (x1 * c2 + calculate3DPoints_newz1 * s2);
		calculate3DPoints_newz1 = (float) (calculate3DPoints_newz1 * c2 - x1 * s2);        
		// The divisor is 4 - z/(2·cubeFacePixel). For (100,100,±100) with no rotation, z = -100
		// gives 100/5 = 20 px and z = +100 gives 100/3 ≈ 33 px, so nearer points spread wider.
		// With |z| ≤ about 173, the divisor stays between about 2.3 and 5.7.
		calculate3DPoints_startX = calculate3DPoints_newx1 / (4 - calculate3DPoints_newz1 /(2*cubeFacePixel));
		calculate3DPoints_startY = calculate3DPoints_newy1 / (4 - calculate3DPoints_newz1 / (2*cubeFacePixel));
		return new CustomPoint(calculate3DPoints_startX, calculate3DPoints_startY,calculate3DPoints_newz1);

	}	

	/**
	 * Sum of the rotated z of the face's four corners. It is used only as the face's depth key
	 * when sorting.
	 */
	public float calculateSurfaceZvalues(int surfaceNo)
	{

		return cpoints[cubeSurfacePoints[surfaceNo][0]].z+
		cpoints[cubeSurfacePoints[surfaceNo][1]].z+
		cpoints[cubeSurfacePoints[surfaceNo][2]].z+
		cpoints[cubeSurfacePoints[surfaceNo][3]].z;
	}

	/**
	 * Loads faces and background from a zip off the main thread. Its string results are not used.
	 */
	private class LoadImagesTask extends AsyncTask<File, String, String> 
	{
		@Override
		protected void onPreExecute()
		{
		}
		@Override
		protected String doInBackground(File... params) 
		{
			if (params[0] == null) 
			{
				return "";
			}
			else
			{
				File zipFile=params[0];


				Bitmap[] cubeSurfaceBitmaps=getcubeSurfacesBitmapsFromZip(zipFile);
				if(cubeSurfaceBitmaps!=null)
				{
					// Slot 6 is the background, and slots 0 to 5 go to cubeSurfaces 0 to 5 in the
					// same order.
					Bitmap_Background = cubeSurfaceBitmaps[6];
					for(int i=1;i<7;i++)
					{
						cubeSurfaces[i-1].setBitmap(cubeSurfaceBitmaps[i-1]);	
					}
				}
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	/**
	 * Consumes imageFetchQueue. In download mode each image is saved to a file and recorded in the
	 * main preferences; otherwise it is only decoded for this thumbnail. Each decoded image goes
	 * to the face or background named by its file name.
	 */
	class FetchImageTask extends AsyncTask<ServerCube, Integer, String> {


		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(ServerCube... params) {
			if (params[0] == null) {
				return "";
			}


			ServerCube serverCube = params[0];
			Log.i(Constants.LOG_TAG, "FetchImageTask serverCube= " + serverCube.getName());

			try {

				SmartCubeHelper smartCubeHelper = new SmartCubeHelper();


				// The try wraps the whole loop, so an exception on one entry ends the loop. Later
				// entries, including settings.json queued last, are then skipped.
				while (!imageFetchQueue.isEmpty()) {
					Bitmap bmp = null;
					ImageContainer imageContainer = (ImageContainer)imageFetchQueue.poll();
					HelperFile helperFile = new HelperFile();

					if (imageContainer.imageName.equals("settings.json")) {

						String jsonString = helperFile.fetchFileToString(imageContainer.imageUrl);

						JsonToSharedPreferences jsonToSharedPreferences = new JsonToSharedPreferences();

						if (isDownload) {
							SharedPreferences sharedPreferences = 
									context.getSharedPreferences(Constants.getSHARED_PREFS_NAME(context), Context.MODE_PRIVATE);
							jsonToSharedPreferences.parseJsonToSharedPreferences(sharedPreferences, jsonString);
						}
						else {
							// Outside download mode, the settings go into a separate preferences
							// file named settings.json and are applied only to this thumbnail. In
							// download mode, they are written to the main preferences and not
							// applied here.
							SharedPreferences sharedPreferences = 
									context.getSharedPreferences(imageContainer.imageName, Context.MODE_PRIVATE);
							jsonToSharedPreferences.parseJsonToSharedPreferences(sharedPreferences, jsonString);
							refreshAllCubeSettings(sharedPreferences);
						}

					}
					else {
						if (isDownload) {

							// The face number is read from the file name, with face7 being the
							// background. It stays 0 if no name matches.
							int faceIndex = 0;

							if (imageContainer.imageName.contains("smartcubeimage_face7")) {
								faceIndex = 7;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face6")) {
								faceIndex = 6;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face5")) {
								faceIndex = 5;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face4")) {
								faceIndex = 4;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face3")) {
								faceIndex = 3;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face2")) {
								faceIndex = 2;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face1")) {
								faceIndex = 1;
							}

							String cubePrefName = Constants.getSHARED_PREFS_NAME(context);
							SharedPreferences sharedPreferences = context.getSharedPreferences(cubePrefName, Context.MODE_PRIVATE);

							// The face's three stored entries are reset before the new image is
							// recorded for it.
							smartCubeHelper.resetCubeFaces(sharedPreferences, "image_face" + faceIndex);
							smartCubeHelper.resetCubeFaces(sharedPreferences, "image_face_original" + faceIndex);
							smartCubeHelper.resetCubeFaces(sharedPreferences, "image_face_layer" + faceIndex);

							File imageFile = helperFile.downloadFileToContext(context, imageContainer.imageUrl, imageContainer.imageName);
							
							// Only the background is rescaled to a fixed size. The face images are
							// kept as downloaded.
							if(faceIndex==7)
							{
								//Resize the background to twice the screen width and the screen height
								DisplayMetrics dm = new DisplayMetrics();
								((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
								int screenHeight=dm.heightPixels;
								int screenWidth=dm.widthPixels;
								if(screenWidth>screenHeight)//Check if screen is landscape or not so we adjust width and height accordingly
								{
									int temp=screenWidth;
									screenWidth=screenHeight;
									screenHeight=temp;
								}
								
								// The background is twice the portrait width by the portrait
								// height. For example, a 1080×1920 or a 1920×1080 screen both give
								// 2160×1920. These locals shadow the static screen fields and
								// leave them unchanged.
								int backgroundWidth=screenWidth*2;
								int backgroundHeight=screenHeight;
								
								Bitmap originalBackGroundBitmap=HelperFile.decodeSampledBitmapFromFile(imageFile.getAbsolutePath(), backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);
								Bitmap scaledBackGroundBitmap;
								// The decode is sampled towards the target size, so an exact match
								// lets the extra scaled copy be skipped.
								if(originalBackGroundBitmap.getWidth()==backgroundWidth && originalBackGroundBitmap.getHeight()==backgroundHeight)
								{
									//We do not have to make any scaling we can save the newly loaded background directly
									scaledBackGroundBitmap=originalBackGroundBitmap;
								}
								else{
									scaledBackGroundBitmap=HelperFile.getScaledBitmap(originalBackGroundBitmap, backgroundWidth, backgroundHeight);
									//We recycle the original we are done with it
									originalBackGroundBitmap.recycle();
								}
								
								
								//We save the scaled bitmap with same name to overwrite it
								helperFile.saveImagetoFile(context, imageContainer.imageName, scaledBackGroundBitmap, Bitmap.CompressFormat.JPEG, 100);
							}
							
							

							// Records the downloaded file's path under image_faceN in the main
							// preferences.
							smartCubeHelper.setCubeFaceImage(context, sharedPreferences, "image_face" + faceIndex,
									imageFile.getAbsolutePath());



							// The bitmap shown in the thumbnail is decoded from the downloaded
							// file.
							bmp=HelperFile.getBitmapImageFromFile(imageFile);

						}
						else
						{
							// Outside download mode, the image is streamed from its URL and
							// decoded without being saved.
							URL url = new URL(imageContainer.imageUrl);

							URLConnection conn = url.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is, 8192);
							bmp = BitmapFactory.decodeStream(bis);
							bis.close();
							is.close();
						}

						// A null decode result leaves the face or background unchanged and
						// publishes no progress.
						if (bmp != null) {
							if (imageContainer.imageName.contains("smartcubeimage_face7")) {

								Bitmap_Background = bmp;
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face6")) {
								cubeSurfaces[5].setBitmap(bmp);
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face5")) {
								cubeSurfaces[4].setBitmap(bmp);
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face4")) {
								cubeSurfaces[3].setBitmap(bmp);
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face3")) {
								cubeSurfaces[2].setBitmap(bmp);
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face2")) {
								cubeSurfaces[1].setBitmap(bmp);
							}
							else if (imageContainer.imageName.contains("smartcubeimage_face1")) {
								cubeSurfaces[0].setBitmap(bmp);
							}

							// onProgressUpdate has an empty body, so this only signals AsyncTask.
							publishProgress();

						}
					}
				}
			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}



			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * AsyncTask runs this on the main thread once the queue loop ends, whether or not it ended
		 * early. It broadcasts refreshAll and then notifies the listener if one is set.
		 */
		@Override
		protected void onPostExecute(String result)	{

			SmartCubeHelper.sendBroadCastToLiveWallpaperService(context, "refreshAll");
			if(onFetchCompleteListener != null)
				onFetchCompleteListener.OnFetchComplete();		}	   
	}

	/**
	 * Applies one preference key. Three keys set the background choice, the background colour and
	 * the cube opacity. After any non-null key, isCubeTransparent is worked out again from the
	 * paint alpha and the per-face flags.
	 */
	public void processSharedPreferences(SharedPreferences sharedPreferences, String key)
	{
		SmartCubeHelper smartCubeHelper = new SmartCubeHelper();
		
		logCustom("processSharedPreferences key="+key);
		
		if (key != null) 
		{	
			if (key
					.equals("key_preference_parent_checkbox_picture_or_color")) {
				isBackgroundBitmapVisible = sharedPreferences.getBoolean(key, true);
			} else if (key
					.equals("key_preference_background_color")) {
				colorBackground = sharedPreferences
						.getInt(key,Color.BLACK);
				
			} 
			else if(key
					.equals("key_preference_cube_transparent"))
			{
				// The value is a percentage of opacity, so 50 gives alpha (int)(255 × 0.5) = 127
				// and 100 gives 255.
				int transparentCubeInt=sharedPreferences.getInt(key, 100);
				if(transparentCubeInt<0)//negative values fall back to fully opaque
				{
					transparentCubeInt=100;
				}
				if(transparentCubeInt<100)
				{
					isCubeTransparent=true;
				}
				mPaint.setAlpha((int)(255.0f*(transparentCubeInt/100.0f)));	
			}

			//Recalculated after every changed preference
			isCubeTransparent=false;
			if(mPaint.getAlpha()<255)
			{
				isCubeTransparent=true;
			}
			else//else we check every surface
			{
				// Keys key_preference_transparent_face1 to 6 default to true. Any false one
				// switches to drawing all six faces even at full opacity.
				for(int i=1;i<7;i++)
				{
					boolean isTransparentCubeTemp=sharedPreferences.getBoolean("key_preference_transparent_face"+i, true);
					if(isTransparentCubeTemp==false)
					{
						Log.d(Constants.LOG_TAG, "isCubeBackgroundVisible=false");
						isCubeTransparent=true;
						break;
					}
				}
			}
			
		}//if (key != null)
	}

	/**
	 * Zip images take precedence over serverCube; with neither, faces keep whatever CubeSurface
	 * shows by default. The paints and cubeSurfaces are created before either task starts, because
	 * both tasks call setBitmap on the surfaces.
	 */
	public SmartCubeMainCodeThumb(Context context, Runnable drawRunnable,File imageZip,ServerCube serverCube, SharedPreferences pref, boolean isDownload) 
	{
		mPaint = new Paint();
		paintBackground = new Paint();

		for (int i = 0; i < 6; i++) {
			cubeSurfaces[i]=new CubeSurface();
		}

		cpoints=new CustomPoint[8];

		this.context=context;
		this.isDownload=isDownload;

		if(imageZip!=null)
		{
			try {
				LoadImagesTask loadImageTask = new LoadImagesTask();
				loadImageTask.execute(imageZip);
			} catch (Exception ex)
			{}
		}
		else if(serverCube!=null)
		{
			if(isDownload)
			{
				// Download mode uses a 200-px source square. fixedSrcSurfacePoints is rebuilt
				// because its initializer captured the old 50.
				cubeFacePixel=50;
				fixedCubeFacePixel=200;

				fixedSrcSurfacePoints = new float[]{0, 0, 0, fixedCubeFacePixel+0, fixedCubeFacePixel,fixedCubeFacePixel, fixedCubeFacePixel, 0};

				imageFetchQueue.add(new ImageContainer("smartcubeimage_face1.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageFace1()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face2.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageFace2()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face3.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageFace3()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face4.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageFace4()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face5.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageFace5()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face6.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageFace6()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face7.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageBackground()));	
			}
			else
			{
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face1.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbFace1()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face2.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbFace2()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face3.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbFace3()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face4.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbFace4()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face5.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbFace5()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face6.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbFace6()));
				imageFetchQueue.add(new ImageContainer("smartcubeimage_face7.jpeg",serverCube.getPathCubeFolder()+serverCube.getPathImageThumbBackground()));	
			}

			// settings.json is queued after the seven images, so its settings are applied once the
			// images are in place.
			imageFetchQueue.add(new ImageContainer("settings.json",serverCube.getPathCubeFolder()+serverCube.getPathJsonSettings()));	


			try {
				FetchImageTask fitask = new FetchImageTask();
				fitask.execute(serverCube);
			} catch (Exception ex)
			{}
		}

		// This Runnable is what mHandler posts for each frame. It is expected to call drawFrame
		// with a canvas.
		this.mDrawCube = drawRunnable;

		mPrefs = pref;

		//Setters for Paint objects
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(false);
		paintBackground.setColor(Color.WHITE);
		paintBackground.setAntiAlias(false);

		// Both rotation angles count from this moment.
		mStartTime = SystemClock.elapsedRealtime();
		mStartTimeForY = SystemClock.elapsedRealtime();
	}


	/**
	 * x and y are projected canvas coordinates relative to the cube centre. z is the rotated depth
	 * before projection.
	 */
	class CustomPoint
	{
		float z,x,y;
		public CustomPoint(float  x, float y, float z)
		{
			this.z=z;
			this.x=x;
			this.y=y;
		}
	}

	/**
	 * Pairs the file name that picks the target face or action with the URL it is fetched from.
	 */
	public class ImageContainer
	{
		private String imageName;
		private String imageUrl;

		public ImageContainer(String imageName, String imageUrl)
		{
			this.imageName = imageName;
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * Surface number 0 is ignored, which covers the all-zero visibleFaces before the first sort.
	 */
	public void drawSurface(Canvas c,int surfaceno) //surfaceno=1 to 6
	{
		if(surfaceno>=1)
		{
			surfaceno=surfaceno-1;//Array indices start with 0, surface numbers start with 1
			float[] mDst = new float[]{
					cpoints[cubeSurfacePoints[surfaceno][0]].x,cpoints[cubeSurfacePoints[surfaceno][0]].y, 
					cpoints[cubeSurfacePoints[surfaceno][1]].x,cpoints[cubeSurfacePoints[surfaceno][1]].y, 
					cpoints[cubeSurfacePoints[surfaceno][2]].x,cpoints[cubeSurfacePoints[surfaceno][2]].y,
					cpoints[cubeSurfacePoints[surfaceno][3]].x,cpoints[cubeSurfacePoints[surfaceno][3]].y
			};

			c.save();
			// Maps the four source corners onto the four projected corners. With four point pairs
			// this gives a perspective warp, so the square source space follows the face's quad.
			mMatrix.setPolyToPoly(fixedSrcSurfacePoints,0, mDst,0,fixedSrcSurfacePoints.length>>1);
			c.concat(mMatrix);
			c.translate(0, 0);

			drawCubeSurface(c,surfaceno+1);

			c.restore();
		}
	}

	/**
	 * Draws in the warped source space. A visible bitmap fills it; otherwise the face colour fills
	 * the F×F square.
	 */
	private void drawCubeSurface(Canvas canvas, int surfaceNo) //surfaceNo=1 to 6
	{
		Bitmap bitmap=null;
		CubeSurface cubeSurface = cubeSurfaces[surfaceNo-1];//array index=0 to 5

		if(cubeSurface.isBitmapVisible())
		{
			bitmap = cubeSurface.getBitmap();
		}

		//if bitmap visible it is bitmap
		if(bitmap!=null)
		{
			// The bitmap is drawn at its own size, so it fills the face exactly only when it is
			// fixedCubeFacePixel pixels square.
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		}
		else//if no bitmap visible draw a colored rectangle instead
		{
			// setColor also sets the alpha of mPaint from this color, so the opacity set from the
			// transparency preference is put back after it.
			int alpha=mPaint.getAlpha();
			mPaint.setColor(cubeSurface.getColor());
			mPaint.setAlpha(alpha);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0,0,fixedCubeFacePixel,fixedCubeFacePixel, mPaint);
		}


	}

	/**
	 * Passes every stored key, one at a time, to processSharedPreferences. The key count is read
	 * once before the loop.
	 */
	public void refreshAllCubeSettings(SharedPreferences sharedPreferences)
	{
		int prefKeyListSize=sharedPreferences.getAll().keySet().toArray().length;
		for(int i=0;i<prefKeyListSize;i++)
		{

			String prefKey=sharedPreferences.getAll().keySet().toArray()[i].toString();
			processSharedPreferences(sharedPreferences, prefKey);
		}

	}
	
	

	// The interface declaration
	public interface OnFetchCompleteListener {
		public void OnFetchComplete();
	}


	/**
	 * The listener is called from FetchImageTask.onPostExecute when fetching ends.
	 */
	public void setOnFetchCompleteListener(OnFetchCompleteListener listener) {
		this.onFetchCompleteListener = listener;
	}
}
