/*
 * Shows a grid of cubes listed by a server and lets the user preview one and then download it.
 * When ServerCubeManager reports the fetched list, fillData queues every cube and starts
 * FetchImageTask, which downloads each preview into cubePreviewImages and makes ImageAdapter
 * redraw, so tiles pick up images as they arrive. Tapping a tile stores selectedPosition and opens
 * a preview dialog. That dialog's Download&Set button opens a non-cancelable download dialog for
 * the same position, and the thumbnail view's fetch listener closes it. The dialogs read
 * serverCubesList only after a tile click, and tiles exist only once fillData has set the list and
 * the adapter.
 */
package com.ixvadex.smartcubelibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixvadex.mobilerisecommonlibrary.CommonLibrary;
import com.ixvadex.smartcubelibrary.pojo.ServerCube;
import com.ixvadex.smartcubelibrary.pojo.ServerCubesList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

public class GalleryGridPredefinedCubes extends SherlockActivity {


    private static final int CONTEXTMENU_DELETE_ID = Menu.FIRST;
    private static final int CONTEXTMENU_SET_NAME = Menu.FIRST + 1;
    private GridView myGridView;
    ServerCubesList serverCubesList;

    ImageAdapter myImageAdapter;
    /**
     * Set true inside doInBackground and false in onPostExecute; fillData starts a new
     * FetchImageTask only while it reads false.
     */
    boolean isFetchImageAsyncTaskRunning = false;
    /**
     * FIFO of ServerCube objects waiting for a preview download; fillData appends to the tail and
     * FetchImageTask polls from the head until it is empty.
     */
    LinkedList imageFetchQueue = new LinkedList();
    /**
     * Index into serverCubesList of the tile last tapped, or long-pressed for Set name, and -1
     * before that; both dialogs and the Download&Set button read the cube at this index.
     */
    private int selectedPosition = -1;
    /**
     * Preview bitmaps keyed by ServerCube id, written from the download thread and read by getView
     * on the UI thread, hence the synchronized wrapper; a cube whose id is already a key is not
     * downloaded again.
     */
    Map cubePreviewImages = Collections.synchronizedMap(new HashMap());
    private final static int DIALOG_SETNAME = 1303;

    /**
     * Display density
     */
    private static float scale = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallerygrid);

        myGridView = (GridView) findViewById(R.id.myGridGallery);

        scale = getResources().getDisplayMetrics().density;

        ServerCubeManager serverCubeManager = new ServerCubeManager(this);

        // The list only arrives through this callback, so the download queue and the adapter are
        // set up here rather than in onCreate.
        serverCubeManager.setOnFetchListCompleteListener(new ServerCubeManager.OnFetchListCompleteListener() {
            @Override
            public void OnFetchListComplete(ServerCubesList fetchedServerCubesLists) {

                serverCubesList = fetchedServerCubesLists;

                fillData();


            }
        });

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parentView, View v, int position, long id) {
                // The position is saved before showDialog because onCreateDialog builds the
                // preview from whatever selectedPosition holds at that moment.
                selectedPosition = position;

                showDialog(DIALOG_SHOWCUBEPREVIEW);
            }
        });

        registerForContextMenu(myGridView);


    }

    private void fillData() {

        // An empty list skips queuing and downloading but still installs an adapter below, which
        // then reports zero tiles.
        if (serverCubesList.getServerCubesLists().size() > 0) {
            try {
                for (int i = 0; i < serverCubesList.getServerCubesLists().size(); i++) {
                    ServerCube serverCube = serverCubesList
                            .getServerCubesLists().get(i);


                    imageFetchQueue.add(serverCube);

                }

                // Only one task runs at a time; a task that is already running polls the cubes
                // just added from the same queue.
                if (!isFetchImageAsyncTaskRunning) {
                    // The argument 0 is the start index at which FetchImageTask opens its list
                    // iterator.
                    new FetchImageTask().execute(0);
                }

            } catch (Exception ex) {
            }
        }

        HelperFile helperFile = new HelperFile();


        // A fresh adapter replaces any earlier one each time a list arrives; it holds no copy and
        // reads serverCubesList and cubePreviewImages directly.
        myImageAdapter = new ImageAdapter(this);


        myGridView.setAdapter(myImageAdapter);


    }

    /**
     * Downloads previews for queued cubes one at a time until the queue is empty. A cube whose
     * preview fails gets none, and the next one is tried.
     */
    class FetchImageTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... listStartId) {

            String result = "";

            isFetchImageAsyncTaskRunning = true;

            Log.i(Constants.LOG_TAG, "FetchImageTask listStartId[0] " + listStartId[0]);


            try {


                if (serverCubesList != null && serverCubesList.getServerCubesLists() != null) {


                    // The iterator is never walked; it only checks that listStartId[0] is a valid
                    // index from 0 to size. An out-of-range index throws, leaves it null, and the
                    // queue is then not drained.
                    ListIterator<ServerCube> FetchedServerCubesListsIterator = null;
                    try {
                        FetchedServerCubesListsIterator = serverCubesList.getServerCubesLists().listIterator(listStartId[0]);

                    } catch (Exception e) {
                    }


                    if (FetchedServerCubesListsIterator != null) {
                        // Drains the whole queue in this one background run, in the order fillData
                        // added the cubes.
                        while (!imageFetchQueue.isEmpty()) {

                            ServerCube serverCube = (ServerCube) imageFetchQueue.poll();


                            // Null entries and cubes whose preview is already cached are skipped
                            // without any request.
                            if (serverCube != null && !cubePreviewImages.containsKey(serverCube.getId())) {
                                try {
                                    // The address is the folder path followed directly by the
                                    // preview path; no separator is inserted between them.
                                    String listUrl = serverCube.getPathCubeFolder() + serverCube.getPathImageCubePreview();
                                    URL url = new URL(listUrl);
                                    URLConnection conn = url.openConnection();
                                    conn.connect();

                                    InputStream is = conn.getInputStream();
                                    BufferedInputStream bis = new BufferedInputStream(is, 8192);

                                    // decodeStream returns null for data it cannot decode, and
                                    // that case is handled below.
                                    Bitmap bm = BitmapFactory.decodeStream(bis);
                                    bis.close();
                                    is.close();

                                    // A cube whose image did not decode stays uncached, so its
                                    // tile keeps the layout's default image.
                                    if (bm != null) {
                                        cubePreviewImages.put(serverCube.getId(), bm);
                                        // Called with no values, this runs onProgressUpdate on the
                                        // UI thread, so the grid redraws after each successful
                                        // image.
                                        publishProgress();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {

            myImageAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing the flag lets the next fillData start a new task, and the final refresh
            // covers the end of the run.
            isFetchImageAsyncTaskRunning = false;
            myImageAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case CONTEXTMENU_DELETE_ID:


                break;

            case CONTEXTMENU_SET_NAME:
                // The long-pressed tile's position becomes the selection that the dialog reads.
                selectedPosition = info.position;
                showDialog(DIALOG_SETNAME);
                break;


            default:
                // Unknown ids go to the default handler, while the ids handled above return true
                // to mark the item as consumed.
                return super.onContextItemSelected(item);

        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * Get the bitmap from file instead of creating a custom bitmap
     */
    public Bitmap getCubePreviewBitmapFromFile(File folderSelectedCube) {

        Bitmap bitmap = null;
        HelperFile helperFile = new HelperFile();

        // Reads the ready-made image at the folder's preview/preview.png; the result is whatever
        // HelperFile returns for that path.
        bitmap = helperFile.getBitmapImageFromFile(
                folderSelectedCube.getAbsoluteFile() + "/preview"
                        + "/preview.png");


        return bitmap;
    }


    /**
     * get the cube preview image on the fly
     */
    public Bitmap getCubePreviewBitmap(File folderSelectedCube) {
        // Converts 150 dp to pixels and rounds the result. At density 2.0 this gives (int)(300 +
        // 0.5) = 300, and at 1.5 it gives (int)(225.5) = 225.
        int width = (int) (150 * scale + 0.5f);
        HelperFile helperFile = new HelperFile();
        File listImageFiles[] = helperFile.listImageFilesOnGivenFolder(folderSelectedCube);
        if (listImageFiles != null) {

            // A square bitmap of that size starts fully transparent; face images are drawn onto it
            // at their own size and are not scaled.
            Bitmap bmOverlay = Bitmap.createBitmap(width, width,
                    Bitmap.Config.ARGB_8888);


            Canvas canvas = new Canvas(bmOverlay);

            // The first pass draws only the first file whose name contains image_face7, at the
            // top-left corner, and then stops.
            for (int j = 0; j < listImageFiles.length; j++) {
                if (listImageFiles[j].getName().contains("image_face7")) {
                    Bitmap bitmap = helperFile.getBitmapImageFromFile(listImageFiles[j].getAbsolutePath());


                    canvas.drawBitmap(bitmap, 0, 0, new Paint());

                    break;
                }
            }
            // The second pass draws only the first file without image_face7, offset by half the
            // width (150 px when width is 300), and returns at once. A folder holding only
            // image_face7 files falls through and returns the canvas as it stands.
            for (int j = 0; j < listImageFiles.length; j++) {
                if (!listImageFiles[j].getName().contains("image_face7")) {
                    Bitmap bitmap = helperFile.getBitmapImageFromFile(listImageFiles[j].getAbsolutePath());


                    canvas.drawBitmap(bitmap, width / 2, width / 2, new Paint());

                    return bmOverlay;
                }
            }


            return bmOverlay;


        } else
            return null;

    }


    /**
     * For the two preview ids the dialog is shown here and null is returned, so Activity keeps no
     * managed copy. Every showDialog call for those ids therefore rebuilds the dialog for the
     * current selectedPosition. For case 48 the built dialog is returned, and Activity manages and
     * reuses it; an id with no case returns null and shows nothing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(this);
        CommonLibrary ixvaDexCommon = new CommonLibrary();

        switch (id) {


            case 48:

                dialog = ixvaDexCommon.getDIALOG_BUYPRO(
                        this,
                        25);

                break;
            case DIALOG_SHOWCUBEPREVIEW:


                dialogShowCubePreview = getDIALOG_SHOWCUBEPREVIEW(
                        "Cube Preview");

                dialogShowCubePreview.show();
                break;

            case DIALOG_SHOWCUBEPREVIEW_DOWNLOAD:


                // The built dialog is kept in a field so that the fetch-complete listener can
                // dismiss it later.
                dialogShowCubePreviewDownload = getDIALOG_SHOWCUBEPREVIEW_DOWNLOAD(
                        "DOWNLOADING CUBE..");

                dialogShowCubePreviewDownload.show();
                break;
        }

        return dialog;
    }
    private Dialog dialogShowCubePreview;
    /**
     * Read by the OnFetchComplete listener to close the download dialog; it is null until that
     * dialog is first built.
     */
    private Dialog dialogShowCubePreviewDownload;
    private final static int DIALOG_SHOWCUBEPREVIEW = 1304;
    private final static int DIALOG_SHOWCUBEPREVIEW_DOWNLOAD = 1305;

    /**
     * Show cube preview on Dialog
     */
    public Dialog getDIALOG_SHOWCUBEPREVIEW(String title) {
        AlertDialog alertDialog = null;

        ServerCube serverCube = serverCubesList.getServerCubesLists().get(selectedPosition);

        if (serverCube != null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout linearLayoutHolder = (LinearLayout) layoutInflater.inflate(R.layout.cubepreviewdialog, null);


            LinearLayout linearLayoutForAnimatedCube = (LinearLayout) linearLayoutHolder.findViewById(R.id.linearLayoutForAnimatedCube2);

            TextView holderTextView = (TextView) linearLayoutHolder.findViewById(R.id.grid_item_label);


            holderTextView.setText(serverCube.getName());


            SharedPreferences prefsToPinch = getSharedPreferences(

                    Constants.getSHARED_PREFS_NAME(getApplicationContext()),
                    Context.MODE_PRIVATE);

            // Builds the animated thumbnail of the selected cube with the shared preferences; this
            // dialog passes false as the last argument, while the download dialog passes true.
            CubeSurfaceViewThumb cSurfaceViewThumb3 = new CubeSurfaceViewThumb(this,
                    null,
                    serverCube,
                    prefsToPinch, false);

            cSurfaceViewThumb3.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            linearLayoutForAnimatedCube.addView(cSurfaceViewThumb3);


            AlertDialog.Builder alert = new AlertDialog.Builder(this);


            alert.setView(linearLayoutHolder);

            alert.setTitle(title);


            alert.setPositiveButton("Download&Set", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();
                    dialog.cancel();

                    // The cube is looked up again when the button is pressed; the download dialog
                    // reads the same selectedPosition when showDialog rebuilds it.
                    ServerCube serverCube = serverCubesList.getServerCubesLists().get(selectedPosition);

                    if(serverCube!=null)
                    {

                        // No download starts in this handler; completion is reported through the
                        // listener that getDIALOG_SHOWCUBEPREVIEW_DOWNLOAD attaches to the
                        // thumbnail.
                        showDialog(DIALOG_SHOWCUBEPREVIEW_DOWNLOAD);
                    }


                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });


            alertDialog = alert.create();

        }

        // Returns null when the list holds null at selectedPosition.
        return alertDialog;


    }


    /**
     * Get Dialog downloading cube
     */
    public Dialog getDIALOG_SHOWCUBEPREVIEW_DOWNLOAD(String title) {
        AlertDialog alertDialog = null;

        ServerCube serverCube = serverCubesList.getServerCubesLists().get(selectedPosition);

        if (serverCube != null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout linearLayoutHolder = (LinearLayout) layoutInflater.inflate(R.layout.cubepreviewlayout, null);


            LinearLayout linearLayoutForAnimatedCube = (LinearLayout) linearLayoutHolder.findViewById(R.id.linearLayoutForAnimatedCube);

            TextView holderTextView = (TextView) linearLayoutHolder.findViewById(R.id.grid_item_label);


            holderTextView.setText("Downloading :" + serverCube.getName() + ". Please Wait..");


            SharedPreferences prefsToPinch = getSharedPreferences(

                    Constants.getSHARED_PREFS_NAME(getApplicationContext()),
                    Context.MODE_PRIVATE);



            final CubeSurfaceViewThumb cSurfaceViewThumb2 = new CubeSurfaceViewThumb(this,
                    null,
                    serverCube,
                    prefsToPinch, true);

            cSurfaceViewThumb2.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            linearLayoutForAnimatedCube.addView(cSurfaceViewThumb2);


            // When the thumbnail's SmartCubeMainCodeThumb reports completion, the stored download
            // dialog is dismissed and a toast confirms it. An exception from dismiss is only
            // logged, so the toast still shows.
            cSurfaceViewThumb2.smartCubeMainCodeThumb.setOnFetchCompleteListener(new SmartCubeMainCodeThumb.OnFetchCompleteListener() {
                @Override
                public void OnFetchComplete() {
                    try {
                        if(dialogShowCubePreviewDownload!=null) {
                            dialogShowCubePreviewDownload.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Toast.makeText(GalleryGridPredefinedCubes.this, "Cubed download and set  complete",
                            Toast.LENGTH_SHORT).show();



                }
            });


            AlertDialog.Builder alert = new AlertDialog.Builder(this);


            alert.setView(linearLayoutHolder);
            alert.setTitle(title);
            // The dialog cannot be cancelled by the back key or an outside touch, so in this code
            // only the fetch-complete listener closes it.
            alert.setCancelable(false);
            alertDialog = alert.create();

        }

        return alertDialog;


    }





    /**
     * Feeds the grid straight from serverCubesList and cubePreviewImages, so notifyDataSetChanged
     * after a download is enough to show a new preview.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;

        }

        /**
         * Zero while the list or its inner list is unset, so the grid stays empty instead of
         * failing.
         */
        public int getCount() {
            return serverCubesList != null && serverCubesList.getServerCubesLists() != null ? serverCubesList
                    .getServerCubesLists().size() : 0;
        }

        /**
         * Both item and id are simply the position; the cube itself is fetched from
         * serverCubesList by index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // inflate a new tile view for each item referenced by the Adapter; convertView is not reused
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder holder;

            if (v == null) {
                Log.d(Constants.LOG_TAG, "GalleryGrid getView  convertView is null");

                LayoutInflater layoutInflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = layoutInflater.inflate(R.layout.gallerygrid_tile, null);


                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.grid_item_label);
                holder.imageView = (ImageView) v.findViewById(R.id.imageView);

                v.setTag(holder);
            } else {
                Log.d(Constants.LOG_TAG, "GalleryGrid getView  convertView is not null");
                holder = (ViewHolder) v.getTag();
            }

            final int width = (int) (150 * scale + 0.5f);

            ServerCube serverCube = serverCubesList
                    .getServerCubesLists().get(position);
            holder.textView.setText(serverCube.getName());


            // A cube whose preview has not arrived gets no bitmap here and keeps the tile layout's
            // image; the next notifyDataSetChanged rebuilds the tile with the cached bitmap.
            Bitmap bmImg = (Bitmap) cubePreviewImages.get(serverCube.getId());
            if (bmImg != null) {
                holder.imageView.setImageBitmap(bmImg);


            }


            return v;
        }

        public class ViewHolder {
            TextView textView;
            ImageView imageView;
            CubeSurfaceViewThumb cubeSurfaceViewThumb;
            LinearLayout linearLayoutForAnimatedCube;

        }


    }




}
