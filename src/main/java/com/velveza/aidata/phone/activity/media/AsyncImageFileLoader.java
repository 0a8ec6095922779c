/*
 * Loads photo bitmaps for a gallery from a file-server download API and keeps the downloaded bytes
 * in an on-disk cache named by the hash of the request URL. A caller sets the member with
 * setMember and then calls loadBitmap. That call queues a getImageAsyncTask in taskList, trims
 * older tasks through clearAsyncTask and runs the task on the thread pool. The task decodes the
 * image from the cache or through getArtworkFromInternet, then posts the bitmap to the
 * ImageCallback through a Handler. Decoded images are downsampled by powers of two to suit the
 * screen and rotated by their EXIF orientation. Helpers also play GIF movies, write bitmaps as
 * JPEG files and turn drawables into bitmaps and streams.
 */
package com.velveza.aidata.phone.activity.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import biz.miretra.webtools.WebConf;
import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.utility.helper.HelperFile;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.library.login.AbstractAsyncTask;
import com.velveza.library.login.VelvezaX509TrustManager;
import com.velveza.library.login.ConnectionDetector;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.UITool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class AsyncImageFileLoader {

    private String appName = "/photo-gallery";
    /**
     * Default display captured by the constructor; decodeBitmap uses its width and height as the
     * target size for downsampling.
     */
    Display display;
    Bitmap result;
    private Context context;
    /**
     * Receives each loaded bitmap, or null on failure, with the id, position and name the request
     * was made with. It runs on the thread that created the task's Handler.
     */
    public interface ImageCallback{
        void imageCallback(Bitmap bitmap, String id, String position, String photo_name);
    }
    boolean fullscreenMode;
    /**
     * Replaced on every loadBitmap call and used only by sendBackMsg; each task posts through its
     * own taskHandler instead.
     */
    Handler handler;
    /**
     * Last callback passed to loadBitmap. Every taskHandler reads this shared field when its
     * message arrives, so it delivers to the callback set most recently.
     */
    ImageCallback imageCallback;
    ProgressDialog loading;
    getImageAsyncTask getImageTask;
    Member mMember;


    /**
     * Heap limit in kilobytes, with an eighth of it kept as cacheSize. For example, a 256 MB heap
     * gives 262144 KB and 32768 KB.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    /**
     * Every task started by getImageTask, in start order, paired with its position string;
     * clearAsyncTask prunes this list.
     */
    ArrayList<Item_AsyncTaskPhoto> taskList = new ArrayList<Item_AsyncTaskPhoto>();
    private static String TAG = AsyncImageFileLoader.class.getSimpleName();

    /**
     * Keeps the context for cache paths and resources, and takes the default display from the
     * window service.
     */
    public AsyncImageFileLoader(Context ct){
        context = ct;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    /**
     * Must be called before any load, because getFileLink and getArtworkFromInternet read the host
     * and the SSL-only flag from mMember.
     */
    public void setMember(Member member) {
        mMember = member;
    }

    /**
     * Builds the download URL from the member's host, the query from ParamAiDataFiles.getDownload
     * and a fixed mod_cntype=1. The same string, through its hashCode, names the cache file, so
     * any change here makes earlier cached images miss.
     */
    private String getFileLink(String id, String path) {
        String uri;
        String mUriAPI;
        String host = HelperLogin.getHost(mMember);
        mUriAPI = host + "/portal/apis/fileExplorer/download.cgi?" + ParamAiDataFiles.getDownload(mMember, id, path, 1);
        mUriAPI += "&mod_cntype=1";

        // 支援 SSL Only 時需改成使用 https
        if (mMember.getSSLOnly().equalsIgnoreCase("true")) {
            // The scheme is https only when getSSLOnly equals "true" in any letter case.
            // getArtworkFromInternet checks the same flag before it casts the connection to
            // HttpsURLConnection.
            uri = "https://" + mUriAPI;
        } else {
            uri = "http://" + mUriAPI;
        }
        return uri;
    }

    /**
     * Wraps the bitmap as the obj of a what=0 message on handler; handler stays null until
     * loadBitmap has run once.
     */
    public void sendBackMsg(Bitmap bmp){
        Message message = handler.obtainMessage(0, bmp);
        handler.sendMessage(message);
    }

    /**
     * Always returns null; the bitmap arrives later through imageCallback. The Handler built here
     * binds to the calling thread's Looper, so this must be called from a thread that has one,
     * such as the UI thread.
     */
    public Bitmap loadBitmap(final String position, final ImageView view, final String ID, final String name, ImageCallback imageCallback){
        this.imageCallback = imageCallback;
        handler = new Handler(){
            public void handleMessage(Message message){
                imageCallback.imageCallback((Bitmap)message.obj, ID, position, name);
            }
        };
        getImageTask(view, position, ID, name);
        return null;
    }

    /**
     * Adds the task to taskList before clearAsyncTask runs, so the size check counts it. The task
     * then runs on AsyncTask.THREAD_POOL_EXECUTOR, so several images load in parallel. It gets an
     * empty parameter array because it reads its inputs from its own fields.
     */
    public void getImageTask(ImageView view, String position, String id, String name){
        getImageTask = new getImageAsyncTask(view, position, id, name);
        Item_AsyncTaskPhoto item = new Item_AsyncTaskPhoto();
        item.setAsyncTask(getImageTask);
        item.setPosition(position);
        taskList.add(item);
        clearAsyncTask(false);
        getImageTask.executeOnExecutor(getImageTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    /**
     * Searches for the first file whose text after the last dot is jpg, jpeg, png or gif, ignoring
     * case, and stores it in photo_file. It descends into subdirectories only when the current
     * level has no match.
     */
    public void getFile(File[] allFiles) {
        String[] fileCodec = {"jpg","jpeg","png","gif"};
        String codec;
        boolean found = false;
        for(int j = 0;j < allFiles.length;j++) {
            // A name with no dot gives lastIndexOf -1, so the whole name is taken as the
            // extension; "IMG_01.JPG" gives "JPG".
            codec = allFiles[j].getName().substring(allFiles[j].getName().lastIndexOf(".")+1);
            if (codec.contains("init/")) {
                codec = codec.substring(codec.lastIndexOf(".")+1);
            }
            for(int i = 0;i < fileCodec.length;i++) {
                if (codec.equalsIgnoreCase(fileCodec[i])) {
                    photo_file = allFiles[j];
                    found = true;
                    break;
                }
            }
            if(found) {
                break;
            }
        }
        if(!found) {
            for(int i = 0;i < allFiles.length;i++) {
                if(allFiles[i].isDirectory()) {
                    // listFiles returns null for a directory it cannot read, hence the null check
                    // before recursing.
                    File[] tmp = allFiles[i].listFiles();
                    if (tmp != null)
                        getFile(tmp);
                }
            }
        }
    }


    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, fills outWidth and outHeight
     * without allocating pixels. The sample size is then computed against the screen, and the
     * second pass decodes the pixels.
     */
    public Bitmap decodeBitmap(String albumPath, boolean getFromFile) {
        int screen_width, screen_height;
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        Bitmap bmp;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        bmp = BitmapFactory.decodeFile(albumPath, opt);

        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, and it drops any
        // alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //2、採樣率
        opt.inSampleSize = calculateInSampleSize(opt, screen_width, screen_height);
        //3、將圖片裝入記憶體
        opt.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(albumPath, opt);
        return bmp;
    }

    public Bitmap loadImageFromFile(String albumPath, int display_width, int display_height, String album, String artist){
        Bitmap bmp;
        bmp = readBitmap(albumPath, display_width, display_height, album, artist);
        return bmp;
    }

    /**
     * Rounds the initial estimate up to a power of two when it is at most 8, and otherwise up to
     * the next multiple of 8. An estimate of 5 steps through 1, 2, 4 and 8 to give 8; an estimate
     * of 11 gives (11+7)/8*8 = 16.
     */
    public static int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(opts, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * A value of -1 means no limit for that argument. lowerBound is the smallest factor that keeps
     * the pixel count within maxNumOfPixels, and upperBound is the largest factor that keeps both
     * sides at least minSideLength. For 4000x3000 with max 1000000 and min side 500, lowerBound is
     * ceil(sqrt(12)) = 4 and upperBound is min(8, 6) = 6, so 6 is returned.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options opts,
                                                int minSideLength, int maxNumOfPixels) {
        double w = opts.outWidth;
        double h = opts.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (maxNumOfPixels == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;

        }
    }

    //計算取樣率
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Log.v("calculateInSampleSize", "image height : " + height + ", image width : " + width);
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight ||
                    (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private Bitmap readBitmap(String imgPath, int show_width, int show_height, String album, String artist){
        return null;
    }

    public void saveImageBitmap(Bitmap bitmap, String photo_name, String path){

    }

    public Bitmap checkAlbumArt(String alnbum, String artist){
        return null;
    }

    /**
     * One image request. goChache records whether a real image was obtained (true) or only the
     * failure placeholder or nothing (false).
     */
    public class getImageAsyncTask extends AbstractAsyncTask<String, Integer, Bitmap>{
        ImageView view = null;
        Handler taskHandler;
        String name, position, photoId;
        boolean goChache;
        boolean getFromFile;

        public getImageAsyncTask(ImageView imageView, String position, String id, String name){
            view = imageView;
            this.name = name;
            this.position = position;
            this.photoId = id;
            goChache = false;
            // Created in the constructor, so it binds to the thread that builds the task, which is
            // the one calling loadBitmap. Delivery therefore happens there, while doInBackground
            // runs on a pool thread.
            taskHandler = new Handler(){
                public void handleMessage(Message message){
                    imageCallback.imageCallback((Bitmap) message.obj, id, position, name);
                }
            };
        }
        public void sendBackMsg_task(Bitmap bmp){
            Message message = taskHandler.obtainMessage(0, bmp);
            taskHandler.sendMessage(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap result = null;
            try {
                Map<String, Bitmap> resultMap = new HashMap<String, Bitmap>();

				/*從ID拿圖的URL
				* 是否有找到圖
				* */
                String uriAPI;
                uriAPI = getFileLink(this.photoId, this.name);
                Map<String, String> valueMap = new HashMap<String, String>();

                String mCachedFilePath;
                // Named by the URL's hashCode, the same name getArtworkFromInternet passes when it
                // saves a download, so a second request for the same URL is read from disk.
                mCachedFilePath = HelperFile.getCachePath(context, "Image") + "/" + String.valueOf(uriAPI.hashCode());

                if (new File(mCachedFilePath).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(new File(HelperFile.getCachePath(context, "Image") + "/" + String.valueOf(uriAPI.hashCode()))), null, options);

                    int scale = 1;
                    int width_tmp = options.outWidth;
                    int height_tmp = options.outHeight;

                    // Scale starts at 2 and doubles until half the current size fits below the
                    // screen in both directions, so the image is always decoded at half size or
                    // less. For 4000x3000 on a 1080x1920 screen, the first test fails on 2000, the
                    // size halves to 2000x1500, and scale 4 passes, giving about 1000x750.
                    while(true) {
                        scale *= 2;
						/*取圖縮放的比例*/
                        if((width_tmp/2) < UITool.getScreenWidth(context) && (height_tmp/2) < UITool.getScreenHeight(context)){
                            break;
                        }
                        width_tmp /= 2;
                        height_tmp /= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;
                    Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(new File(HelperFile.getCachePath(context, "Image") + "/" + String.valueOf(uriAPI.hashCode()))), null, options);
                    ExifInterface exif = new ExifInterface(mCachedFilePath);
                    // A missing tag reads as ORIENTATION_NORMAL. Only the three rotation values
                    // add a rotation, and 270 is applied as -90, which is the same turn; mirrored
                    // orientations get no transform.
                    int mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Matrix matrix = new Matrix();
                    if(mOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    }
                    if(mOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    }
                    if(mOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(-90);
                    }

                    Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                    resultMap.put("found", rotatedBitmap);
                } else {
                    resultMap = getArtworkFromInternet(context, uriAPI, valueMap, getFromFile);
                }
                // When "found" is absent, the "notfound" placeholder is delivered instead. If
                // getArtworkFromInternet returned null, this get throws, the catch below takes it,
                // and null is delivered.
                result = resultMap.get("found");
                if(result == null){
                    goChache = false;
                    result = resultMap.get("notfound");
                }else{
                    goChache = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posts from the pool thread through taskHandler whatever the outcome. This is the
            // only delivery path, since onPostExecute adds nothing.
            sendBackMsg_task(result);
            return result;
        }
        @Override
        protected void onPostExecute(Bitmap result){
            super.onPostExecute(result);

        }
    }


    /**
     * Delegates to ConnectionDetector with the application context, so it does not hold the
     * caller's context.
     */
    public boolean haveInternet() {
        ConnectionDetector cd = new ConnectionDetector(this.context.getApplicationContext());
        // Check for internet connection
        boolean isInternetPresent = cd.isConnectingToInternet();

        return isInternetPresent;
    }

    /**
     * Returns a map with a decoded image under "found", or a placeholder under "notfound" for 404,
     * 401, 415 or 204. It returns null when there is no connection, for any other status, or on an
     * exception. A successful body is written to the cache file first and then decoded from that
     * file.
     */
    public Map<String, Bitmap> getArtworkFromInternet(Context activity, String uriAPI, Map<String, String> valueMap, boolean fullscreen) throws Exception
    {
        Log.i(TAG, "getArtworkFromInternet");

        Log.i(TAG, "uriAPI:" + uriAPI);

        Log.i(TAG, "port:" + WebServer.ipPort);

        Log.i(TAG, "getServerName:" + User.getServerName());

        if (!User.getPort().equalsIgnoreCase("80")
                && !User.getPort().equalsIgnoreCase("443")) {
            Integer.parseInt(User.getPort());
        }
        Map<String, Bitmap> resultMap = new HashMap<String, Bitmap>();

        try {
            if (this.haveInternet()) {
                // connect to the server
                // 取快取路經
                File mSaveFile;
                // The cache folder is created on demand, so the first download works on a fresh
                // install.
                File savePath = HelperFile.getCachePath(context, "Image");
                // 若路徑不存在,增創建路徑
                if (!savePath.exists())
                    savePath.mkdirs();
                mSaveFile = new File(HelperFile.createFilePath(savePath, String.valueOf(uriAPI.hashCode())));
                URL aURL = new URL(uriAPI);
                HttpURLConnection http;

                WebTools mWebTools = new WebTools(context);
                // The URL comes from getFileLink with the same flag, so it is https here and the
                // cast holds. The connection is passed to WebTools.trustAllHosts, and
                // ALLOW_ALL_HOSTNAME_VERIFIER accepts any host name.
                if (mMember.getSSLOnly().equalsIgnoreCase("true")) { // SSL
                    // only
                    // 支援 SSL Only,繞過驗
                    http = (HttpsURLConnection) aURL.openConnection();
                    HttpsURLConnection https = (HttpsURLConnection)http;
                    mWebTools.trustAllHosts(https);
                    // bypass verify
                    https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                } else {
                    http = (HttpURLConnection) aURL.openConnection();
                }
                http.setConnectTimeout(WebConf.CONNECT_TIME);
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", WebConf.HEADER_ACCEPT_LOAD);
                http.setRequestProperty("Accept-Charse", "utf-8");
                http.setRequestProperty("Connection", "Keep-Alive");
                // getResponseCode sends the request. For any 3xx status, the Location header is
                // followed once by hand. The new connection gets none of the timeout or headers
                // set above, and its status is the one checked next. A missing Location makes new
                // URL throw, so the method returns null.
                if ((http.getResponseCode() / 100) == 3) {
                    String redirect_url = http.getHeaderField("Location");
                    http = (HttpURLConnection)(new URL(redirect_url)).openConnection();
                    if (http instanceof HttpsURLConnection) {
                        HttpsURLConnection https = (HttpsURLConnection)http;
                        mWebTools.trustAllHosts(https);
                        // bypass verify
                        https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                    }
                }
                int statusCode = http.getResponseCode();
                // if Response is 200 ,it means success
                if ((statusCode == HttpURLConnection.HTTP_OK) || (statusCode == HttpURLConnection.HTTP_PARTIAL)) {
                    FileOutputStream fileOutput = new FileOutputStream(
                            mSaveFile);
                    InputStream inputStream = new BufferedInputStream(http.getInputStream(), 8192);

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // On a read failure the partial file is deleted, so a truncated download never
                    // becomes a cache hit. The rethrown exception reaches the outer catch, which
                    // returns null.
                    try {
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    } catch (IOException e) {
                        fileOutput.close();
                        mSaveFile.delete();
                        throw e;
                    }

                    fileOutput.flush();
                    fileOutput.close();
                    inputStream.close();

                    // Decodes with the same half-below-screen scale loop and EXIF rotation as the
                    // cache branch in doInBackground.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(mSaveFile), null,
                            options);
                    int scale = 1;
                    int width_tmp = options.outWidth;
                    int height_tmp = options.outHeight;

                    while (true) {
                        scale *= 2;
                        if (width_tmp/2 < UITool.getScreenWidth(context) &&
                                height_tmp/2 < UITool.getScreenHeight(context)) {
                            break;
                        }
                        width_tmp /= 2;
                        height_tmp /= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;

                    Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(mSaveFile), null, options);
                    ExifInterface exif = new ExifInterface(mSaveFile.getPath());
                    int mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    Matrix matrix = new Matrix();
                    if (mOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } // 90degree

                    if (mOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } // 180degree

                    if (mOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(-90);
                    } // 270degree

                    Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    resultMap.put("found", rotatedBitmap);
                } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND
                        || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        || statusCode == HttpURLConnection.HTTP_UNSUPPORTED_TYPE
                        || statusCode == HttpURLConnection.HTTP_NO_CONTENT)
                {
                    // Each of the four statuses maps to the status_failed drawable. Nothing is
                    // written to the cache in this branch, so a later request asks the server
                    // again.
                    Bitmap bitmap = null;
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_failed);
                            break;
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_failed);
                            break;
                        case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_failed);
                            break;
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.status_failed);
                            break;
                    }
                    resultMap.put("notfound", bitmap);
                } else {
                    resultMap = null;
                }
            } else{
                resultMap = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            resultMap = null;
        }
        return resultMap;
    }
    public ArrayList<Item_AsyncTaskPhoto> getImageAsyncTaskList() {
        return taskList;
    }
    /**
     * Clears Async Task
     */
    public void clearAsyncTask(boolean allClear) {
        taskList = getImageAsyncTaskList();
        if(taskList.size() >= 10) {
            int loopCount;

            if(allClear) {
                loopCount = taskList.size() - 1;
            }
            else {
                loopCount = taskList.size() - 10;
            }

            if(loopCount >= taskList.size()) {
                loopCount = taskList.size() - 1;
            }

            for(int i = 1;i < loopCount;i++) {
                if (i >= taskList.size())
                    break;
                if(taskList.get(i).getAsyncTask().getStatus().toString().equalsIgnoreCase(AsyncTask.Status.PENDING.toString()) ||
                        taskList.get(i).getAsyncTask().getStatus().toString().equalsIgnoreCase(AsyncTask.Status.RUNNING.toString())) {
                    // A pending or running task is cancelled and dropped only when its position
                    // parses to 0 or to 6 and above. Positions must be numeric strings, or
                    // parseInt throws.
                    if(Integer.parseInt(taskList.get(i).getPosition()) >= 6|| Integer.parseInt(taskList.get(i).getPosition()) == 0) {
                        taskList.get(i).getAsyncTask().cancel(true);
                        taskList.remove(i);
                    }
                }
                else if(taskList.get(i).getAsyncTask().getStatus().toString().equalsIgnoreCase(AsyncTask.Status.FINISHED.toString())) {
                    taskList.remove(i);
                }
                else {
                    taskList.remove(i);
                }
            }
        }
    }
    /**
     * Result of the last getFile search; it stays null until a matching file is found.
     */
    File photo_file = null;

    /**
     * Looks up fileName plus ".jpg" in the external cache directory and decodes it downsampled to
     * the screen through decodeBitmap; it returns null when the file is absent.
     */
    private Bitmap getFromCacheFolder(String fileName) {
        File cacheFile = new File(context.getExternalCacheDir() + File.separator + fileName + ".jpg");
        Bitmap bitmap = null;
        if (cacheFile.exists() && !cacheFile.isDirectory()) {
            bitmap  = decodeBitmap(cacheFile.getPath(), true);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 only when the file does not yet exist, so the
     * first bitmap saved under a name is kept.
     */
    private void saveToCacheFolder(String fileName, Bitmap bitmap) {
        File cacheFile = new File(context.getExternalCacheDir() + File.separator + fileName + ".jpg");

        if (bitmap != null && !cacheFile.exists()) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                        cacheFile));

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same write-once JPEG save as saveToCacheFolder, but to the full path given.
     */
    public void saveToFolder(String path, Bitmap bitmap) {
        File cacheFile = new File(path);

        if (bitmap != null && !cacheFile.exists()) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                        cacheFile));

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When Universal Image Loader's disk cache holds the URI, the movie is decoded from that file
     * on the calling thread. Otherwise it is fetched off the main thread by getMovieAsyncTask. The
     * view must be a MovieImageView, or the cast throws.
     */
    public void getGif(String uri, ImageView view) {

        File imageFile = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiscCache());
        if(imageFile != null && imageFile.exists()) {
            try {
                ((MovieImageView)view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ((MovieImageView)view).setMovie(Movie.decodeStream(new URL("file://"+imageFile.getPath()).openStream()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getMovieAsyncTask task = new getMovieAsyncTask(uri, view);
            task.execute();
        }
    }

    /**
     * Downloads and decodes a GIF in the background and sets it on the view in onPostExecute on
     * the UI thread. A failed fetch yields null, which is still passed to setMovie.
     */
    class getMovieAsyncTask extends AsyncTask<Void, Void, Movie> {

        String uri;
        ImageView view;
        public getMovieAsyncTask(String uri, ImageView view) {
            this.uri = uri;
            this.view = view;
        }
        @Override
        protected Movie doInBackground(Void... params) {
            Movie mMovie = null;
            try {
                mMovie = Movie.decodeStream(new URL(uri).openStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mMovie;
        }

        @Override
        protected void onPostExecute(Movie result) {
            super.onPostExecute(result);
            ((MovieImageView)view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((MovieImageView)view).setMovie(result);
        }
    }

    /**
     * Draws the drawable into a bitmap and then JPEG-compresses it into memory, so any
     * transparency is lost.
     */
    public InputStream Drawable2InputStream(Drawable d) {
        Bitmap bitmap = drawable2Bitmap(d);
        return Bitmap2InputStream(bitmap);
    }

    public InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

    /**
     * Sized to the drawable's intrinsic size. A drawable that reports -1, such as a plain color,
     * makes createBitmap throw because the size is not positive.
     */
    public Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap
                .createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.RGB_565
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Apache SSLSocketFactory whose sockets come from a TLS SSLContext. That context uses a
     * VelvezaX509TrustManager built with a null argument, the default key managers and the default
     * random source.
     */
    class SSLSocketFactoryEx extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new VelvezaX509TrustManager(null);

            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        /**
         * Layers TLS over an already connected socket, for example one opened through a proxy,
         * using the context set up in the constructor.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        /**
         * Returns an unconnected socket from the same TLS context, for callers that connect it
         * themselves.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
