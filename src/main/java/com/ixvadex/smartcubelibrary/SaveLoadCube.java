/*
 * Saves the current cube's settings and face images to external storage as a numbered zip, and
 * restores a cube from such a zip into the app's preferences and private files. Saving writes
 * every SharedPreferences entry as JSON into a temporary folder and copies face images and
 * quarter-size thumbnails beside it. It then renders a preview PNG, zips the folder and deletes
 * it. Loading resets face keys 1 to 7, copies the zip's images into context storage, then parses
 * settings.json back into the same preferences file that the constructor opened.
 */
package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvadex.mobilerisecommonlibrary.Log;
import com.ixvadex.smartcubelibrary.pojo.SettingsPojo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class SaveLoadCube {
	Context context;
	/**
	 * Main cube preferences, named by Constants.getSHARED_PREFS_NAME; saveCube and
	 * copyCubeImagesToSd read them and loadCube writes into them.
	 */
	SharedPreferences sharedPreferences;
	public SaveLoadCube(Context context) {
		super();
		this.context = context;
		sharedPreferences = context.getSharedPreferences(Constants.getSHARED_PREFS_NAME(context), Context.MODE_PRIVATE);
	}
	
	/**
	 * Order matters here: settings.json, the images and the thumbnails must be in the temp folder
	 * before the preview is built and before the folder is zipped. The temp folder is deleted
	 * whether or not zipping worked, so the returned flag is the only sign of success.
	 */
	public boolean saveCube(){
		// getAll returns every key of the preferences file, so the JSON is a flat copy of all
		// settings whatever their value types.
		HashMap<String, ?> settingsShared = (HashMap<String, ?>) sharedPreferences.getAll();
		String jsonString=objectToJSon(settingsShared);
		HelperFile helperFile = new HelperFile();
		String cubeTempFolderName="tempcube";
		// Starts at 1 and takes the first cube<n>.zip not yet on the card, e.g. with cube1.zip and
		// cube2.zip present the name is cube3.
		String cubeZipName= getSuitableNameForCubeZip("cube", 1);
		String folderSdCubes="/smartcube/cubes";
		String folderSd="/smartcube/cubes/"+cubeTempFolderName;
		helperFile.writeFileToSd("settings.json",jsonString,folderSd);
		copyCubeImagesToSd(context,folderSd);
		
		File sdCard = Environment.getExternalStorageDirectory();
		File folderCubeSaveDirectory=new File(sdCard.getAbsolutePath()+folderSdCubes);
		File folderCubeSelected=new File(sdCard.getAbsolutePath()+folderSdCubes+"/"+cubeTempFolderName);
		// The thumbnails written by generateThumbImages land here, and this folder is handed to
		// the preview generator.
		File folderThumb=new File(sdCard.getAbsolutePath()+folderSd+"/"+Constants.SmartCubeSavedCubesSDCardThumbFolderName);
		File folderThumbPreview=new File(sdCard.getAbsolutePath()+folderSd+"/"+Constants.SmartCubeSavedCubesSDCardThumbPreviewFolderName+"/");
		

		PeviewBitmapGenerator peviewBitmapGenerator=new PeviewBitmapGenerator(context, folderThumb, sharedPreferences);
		// The preview is a 150x150 bitmap encoded as PNG and stored in its own preview subfolder
		// of the temp folder.
		Bitmap bitmapPreview = peviewBitmapGenerator.getCubePreview(150,150);
		byte[] byteBitmap=helperFile.getBitmaptoByte(bitmapPreview,Bitmap.CompressFormat.PNG,70);
		helperFile.writeFile("preview.png",byteBitmap,folderThumbPreview);
		// Zips the whole temp folder into cube<n>.zip directly inside the cubes folder.
		boolean isZipped=HelperFile.zipFileAtPath(folderCubeSaveDirectory.getPath()+"/"+cubeTempFolderName+"/",folderCubeSaveDirectory.getPath()+"/"+cubeZipName+".zip");
		HelperFile.deleteFolderAndFiles(folderCubeSelected);
		return isZipped;
	}
	
	/**
	 * Recurses once for each existing file, so k taken numbers in a row cost k nested calls. A gap
	 * is reused: with cube1 and cube3 present it returns cube2.
	 */
	public  String getSuitableNameForCubeZip(String cubeName, int folderNumber){
    	File sdCard = Environment.getExternalStorageDirectory();
		String zipName=cubeName+folderNumber;
		File file = new File(sdCard.getAbsolutePath()+"/"+Constants.SmartCubeSDCardFolderName+"/"+Constants.SmartCubeSavedCubesSDCardFolderName+"/"+zipName+".zip");
		if (file.exists()){
			zipName=getSuitableNameForCubeZip(cubeName, folderNumber+1);
		}
		return zipName;
	}
	
	/**
	 * Counts only subfolders, not zip files. A missing folder, where the listing is null, gives 0.
	 */
	public  int getSavedCubeFolderCount(){
		HelperFile helperFile=new HelperFile();
    	File sdCard = Environment.getExternalStorageDirectory();
        File[] folderList= helperFile.listFoldersOnGivenFolder(sdCard.getAbsolutePath()+"/"+Constants.SmartCubeSDCardFolderName+"/"+Constants.SmartCubeSavedCubesSDCardFolderName+"/");
        int folderCount=0;
        if (folderList==null){
        	folderCount=0;
        }else{
        	folderCount=folderList.length;
            
        }
    	return folderCount;
	}
	
	/**
	 * Reads settings.json from an unpacked cube folder under the saved-cubes folder. On
	 * IOException the string stays null and is still passed on for parsing.
	 */
	public SharedPreferences getCubeSharedPreferencesFromSd(String cubeName){
		String rootFolder="/"+Constants.SmartCubeSDCardFolderName+"/"+Constants.SmartCubeSavedCubesSDCardFolderName+ "/"+cubeName;
		HelperFile helperFile=new HelperFile();
    	File sdCard = Environment.getExternalStorageDirectory();
    	String jsonString=null;
		try {
			byte[] byteJson=helperFile.readFile(sdCard.getAbsolutePath()+rootFolder+"/"+"settings.json");
			jsonString=new String(byteJson, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getCubeSharedPreferencesFromFromJsonString(cubeName, jsonString);
	}
	
	/**
	 * The parsed JSON goes into a preferences file named after the cube, so each cube has its own
	 * store apart from the main one.
	 */
	public SharedPreferences getCubeSharedPreferencesFromFromJsonString(String cubeName, String jsonString){
		//Get settings
		JsonToSharedPreferences jsonToSharedPreferences=new JsonToSharedPreferences();
		SharedPreferences sharedPreferencesForCube = context.getSharedPreferences(cubeName, Context.MODE_PRIVATE);
		jsonToSharedPreferences.parseJsonToSharedPreferences(sharedPreferencesForCube, jsonString);
		
		
		return sharedPreferencesForCube;
	}

	
    /**
     * Face keys 1 to 7 are reset first, in their plain, original and layer forms. Next the zip's
     * images are copied into context storage, and only then is settings.json parsed into the main
     * preferences.
     */
    public void loadCube(File cubeFile){
    	File sdCard = Environment.getExternalStorageDirectory();
    	SmartCubeHelper smartCubeHelper=new SmartCubeHelper();
    	for (int i = 1; i < 8; i++) {
			smartCubeHelper.resetCubeFaces(sharedPreferences,"image_face"+i);
			smartCubeHelper.resetCubeFaces(sharedPreferences,"image_face_original"+i);
			smartCubeHelper.resetCubeFaces(sharedPreferences,"image_face_layer"+i);
		}
    	copyCubeImagesFromSdCardZipToContext(context,cubeFile);
    	HelperFile helperFile=new HelperFile();
    	String jsonString=helperFile.getFileAsStringFromZipFile(cubeFile,"/"+"settings.json");
    	JsonToSharedPreferences jsonToSharedPreferences=new JsonToSharedPreferences();
    	jsonToSharedPreferences.parseJsonToSharedPreferences(sharedPreferences, jsonString);

    }
    
    
	public void setSharedPreferencesToSettingsPojo() {
		
		SettingsPojo settingsPojo=new SettingsPojo();
		Object[] mPrefsKeySet = sharedPreferences.getAll().keySet().toArray();
		for (int i = 0; i < mPrefsKeySet.length; i++) {
			settingsPojo.setFilePathimage_face1(sharedPreferences.getString("filePathimage_face1",null));
		}
		
	}
	
    /**
     * Uses default Gson settings. On any exception it logs and returns an empty string, so
     * saveCube still writes a settings file.
     */
    public static String objectToJSon(Object object) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String jsonString = "";
        try {
            jsonString = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Returns null when Gson throws on malformed JSON or a type mismatch, and also, as Gson does,
     * for null or empty input.
     */
    public static Object jSonToObject(String jString, Class myClass) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        Object myGsonObject = null;
        try {
            myGsonObject = gson.fromJson(jString, myClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myGsonObject;
    }
	
	/**
	 * Walks every preference key that contains filePathimage_face and resolves it to a file. Each
	 * existing file gets a thumbnail (only faces 1 to 7) and is then copied under its own name.
	 * The first key whose path resolves to null ends the walk, so later keys are skipped.
	 */
	public boolean copyCubeImagesToSd(Context context, String folderSd){
		SmartCubeHelper smartCubeHelper = new SmartCubeHelper(); 
		HelperFile helperFile=new HelperFile();
		
		Object[] mPrefsKeySet = sharedPreferences.getAll().keySet().toArray();
		for (int i = 0; i < mPrefsKeySet.length; i++) {
			String key = mPrefsKeySet[i].toString();
			if (key.contains("filePathimage_face")) {
				String filePath = smartCubeHelper.getFilePathFromPreferences(context, sharedPreferences, key);
				if (filePath==null) return false;
			    Log.d(Constants.LOG_TAG, "filePath="+filePath);
			    File sourceFile=new File(filePath);
				if (sourceFile.exists()) {
					generateThumbImages(context,key,sourceFile,folderSd);
					helperFile.copyFileToSd(sourceFile,sourceFile.getName(),folderSd);
				}
			}
		}
		return false;
	}
	/**
	 * Only keys exactly equal to filePathimage_face1 to filePathimage_face7 produce a thumbnail.
	 * Each side is divided by 4, e.g. 1024x768 becomes 256x192, and the result is encoded as JPEG
	 * at quality 100. It is saved under the same file name in the thumb subfolder.
	 */
	private void generateThumbImages(Context context, String key, File sourceFile, String folderSd) {
		HelperFile helperFile=new HelperFile();
		Bitmap bitmapFace; 
		Bitmap bitmapFaceResized;
		for (int i = 1; i < 8; i++) {
			String keyMatch="filePathimage_face"+i;
			if (keyMatch.equals(key)){
				bitmapFace = HelperFile.getBitmapImageFromFile(sourceFile);
				if (bitmapFace!=null){
					bitmapFaceResized=getResizedBitmap(bitmapFace,bitmapFace.getHeight()/4,bitmapFace.getWidth()/4);
					// The full-size bitmap is recycled right after scaling, which frees its pixel
					// memory before the JPEG is encoded.
					bitmapFace.recycle();
					byte[] byteBitmap=helperFile.getBitmaptoByte(bitmapFaceResized,Bitmap.CompressFormat.JPEG,100);
					helperFile.writeFileToSd(sourceFile.getName(),byteBitmap,folderSd+"/"+Constants.SmartCubeSavedCubesSDCardThumbFolderName);
				}
			}
		}
	}
	
    /**
     * The caller passes height before width, and the arguments are swapped here to match
     * createScaledBitmap's width-then-height order. Filtering is on for smoother downscaling.
     */
    public  Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
    	return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }


    /**
     * Lists the image entries at the zip root and writes each one into the app's private storage.
     * Slashes are stripped from each entry name, e.g. "/face1.jpg" becomes "face1.jpg". A zip or
     * IO error is logged and ends the copy.
     */
    public boolean copyCubeImagesFromSdCardZipToContext(Context context, File zipFile){
		HelperFile helperFile=new HelperFile();
    	ArrayList<ZipEntry> imageZipEntryList=helperFile.listImageZipEntriesOnGivenZipFolder(zipFile,"/");
    	ZipFile zip;
		try {
			zip = new ZipFile(zipFile);
			InputStream inputStream;
			ZipEntry zipEntry;
			String fileName;
	    	for (int i = 0; i < imageZipEntryList.size(); i++) {
	    	    zipEntry=imageZipEntryList.get(i);
				inputStream = zip.getInputStream(zipEntry);
	    	    fileName=zipEntry.getName();
	    	    fileName=fileName.replace("/", "");
	    	    HelperFile.writeFileToContext(context,inputStream,fileName);
	    	}
	    	zip.close();
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
		return false;
	}
    
    /**
     * Streams each entry of path+zipname into path in 1 KB chunks. Directory entries are created
     * and file entries overwrite existing files. path is joined directly to entry names, so it
     * must end with a separator. Returns true only if the whole archive was read without an
     * IOException.
     */
    private boolean unpackZipToContext(String path, String zipname){
        boolean res=false;
         InputStream is;
         ZipInputStream zis;
         try 
         {
             String filename;
             is = new FileInputStream(path+zipname);
             zis = new ZipInputStream(new BufferedInputStream(is));          
             ZipEntry ze;
             byte[] buffer = new byte[1024];
             int count;

             while ((ze = zis.getNextEntry()) != null) 
             {
                 // zapis do souboru
                 filename = ze.getName();

                 // Need to create directories if not exists, or
                 // it will generate an Exception...
                 if (ze.isDirectory()) {
                    // Every entry name goes through resolveZipEntryFile, which throws before
                    // anything is created if the name leads outside path.
                    File fmd = resolveZipEntryFile(path, filename);
                    fmd.mkdirs();
                    continue;
                 }

                 FileOutputStream fout = new FileOutputStream(resolveZipEntryFile(path, filename));

                 // cteni zipu a zapis
                 while ((count = zis.read(buffer)) != -1) 
                 {
                     fout.write(buffer, 0, count);             
                 }

                 fout.close();               
                 zis.closeEntry();
              }

             zis.close();
             res=true;
           }
         catch(IOException e)
         {
             e.printStackTrace();
         }

        return res;
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved before the
     * check. A trailing separator is added to the base so that a sibling such as /x/cubes2 does
     * not match /x/cubes. Example: path /x/cubes/ and entry ../a.png resolve to /x/a.png, which
     * fails the prefix test and throws. The second test accepts the folder itself.
     */
    private static File resolveZipEntryFile(String path, String entryName) throws IOException {
        String basePath = new File(path).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File target = new File(path + entryName);
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
        return target;
    }

    /**
     * Copies each image file found directly in f into context storage. A failed copy is logged and
     * the loop goes on to the next file.
     */
    public boolean copyCubeImagesFromSdCardToContext(Context context, File f){
		HelperFile helperFile=new HelperFile();
    	File[] listImageFiles=helperFile.listImageFilesOnGivenFolder(f);
    	for (int i = 0; i < listImageFiles.length; i++) {
			try {
				HelperFile.copyFileToContext(context,listImageFiles[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
