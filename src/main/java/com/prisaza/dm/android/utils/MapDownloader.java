/*
 * Fetches a customer's map catalogue and project list as JSON over HTTP with OkHttp, parses them
 * with Gson, and downloads, unzips and installs a chosen map package. fetchAvailableMaps builds
 * the catalogue URL from the instance's base URL, customer and live flag, flattens the nested
 * MapList into TelroLin versions, and caches them for getAvailableMaps. downloadAndInstallMap is
 * static: it saves the package, unzips it with Decompress into the map's sourcePath, installs a
 * TelroLin rebuilt from the unpacked files and only then records it with
 * TelroLin.setLatestTelroLin. Both JSON fetches go through getJsonReaderResponse and must close
 * the reader it returns.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class MapDownloader {

    private static final String TAG = "sdk::MapDownloader";
    /**
     * File names appended to URLs: maps.json sits under customer/live or customer/testing,
     * customer_projects.json directly under the customer.
     */
    private static final String MAPS_CONFIG_FILENAME = "maps.json";
    private static final String MAPS_PROJECT_LIST_FILENAME = "customer_projects.json";

    private String _baseUrl;
    private String _customerName;
    private boolean _isLive;
    private Context context;

    /**
     * Last catalogue parsed by fetchAvailableMaps; it is cleared and refilled only after a fetch
     * parses, so a failed fetch leaves the previous contents.
     */
    private List<TelroLin> _availableMaps = new ArrayList<>();
    /**
     * Maps keyed by their full download URL; isMapDownloading compares a map against the entry for
     * its URL.
     */
    private Map<String,TelroLin> _downloadingMaps = new HashMap<>();

    public MapDownloader(Context context,
                         String customerName,
                         boolean isLive){
        this(context,
                TelroLin.BASE_URL,
                customerName,
                isLive);
    }

    public MapDownloader(Context context,
                         String baseUrl,
                         String customerName,
                         boolean isLive){

        _baseUrl = baseUrl;
        _customerName = customerName;
        _isLive = isLive;
        this.context = context;
    }

    private List<TelroLin> checkForUpdates(){
        List<TelroLin> newVersions = new ArrayList<>();
        List<TelroLin> currentVersions = fetchAvailableMaps();
        List<TelroLin> remoteVersions = fetchAvailableMaps();

        for (TelroLin currentVersion : currentVersions) {
            for (TelroLin remoteVersion : remoteVersions) {
                if (currentVersion.creationDate > remoteVersion.creationDate) {
                    newVersions.add(currentVersion);
                }
            }
        }
        return newVersions;
    }

    /**
     * Streams the body of a GET on uri into the map files directory under the URI's last path
     * segment, so a URI ending in /packages/map.zip is saved as map.zip there. A non-2xx status
     * throws IOException before anything is written; the sink is closed before the response in
     * every case.
     */
    private static String download(Context context , String uri)
            throws  IOException {

        String localPath = TelroLin.getMapFilesPath(context)
                + File.separator
                + Uri.parse(uri).getLastPathSegment();
        File downloadFile = new File(localPath);

        Request request = new Request.Builder().url(uri).build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            BufferedSink sink = Okio.buffer(Okio.sink(downloadFile));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
        } finally {
            response.close();
        }

        return downloadFile.getAbsolutePath();
    }

    public static boolean downloadAndInstallMap( Context context , TelroLin map)
            throws IOException {
        return downloadAndInstallMap(context, TelroLin.BASE_URL, map);

    }

    /**
     * Returns false only when the map is invalid and no assets map exists; a failed download,
     * unzip or install surfaces as IOException instead.
     */
    public static boolean downloadAndInstallMap( Context context,
                                                 String baseUrl,
                                                 TelroLin map )
            throws IOException {
        // An invalid map is swapped for the assets copy after clearing the stored latest map, so
        // the assets map's remote path is what gets downloaded.
        if (!map.isValid(context)){
            TelroLin.resetLatestTelroLin(context);
            map = TelroLin.getAssetsTelroLin(context);
            if (map == null) return false;
        }

        String downloadUrl = baseUrl + File.separator + map.getRemotePath();
        String mapPackage = download(context , downloadUrl);

        boolean unzipped = new Decompress(context ,mapPackage , map.sourcePath ).unzip();
        if (!unzipped) {
            logError("Error loading map: Can't unzip mapPackage " + mapPackage +
                    " into" + map.sourcePath);
            throw new IOException("Error loading map: Can't unzip mapPackage " + mapPackage +
                    " into" + map.sourcePath);
        }
        logDebug("Unzipped file " + mapPackage);

        TelroLin newMap = new TelroLin(context);
        newMap.initWithPackageInfo(map.sourcePath);

        boolean installation = newMap.installMap(context);
        if (!installation) {
            logError("Installation failed for map " + downloadUrl);
            throw new IOException("Installation failed for map " + downloadUrl);
        }else{
            // The latest map is recorded only after installation succeeded, so a failed install
            // never records the new package.
            TelroLin.setLatestTelroLin(context, newMap);
        }

        logDebug("Downloaded and installed map " + downloadUrl);
        return true;
    }

    /**
     * Because the Accept-Encoding header is set by hand, OkHttp does not unzip the body itself, so
     * a gzip Content-Encoding is unwrapped here. On a failed status or bad gzip header the
     * response is closed and IOException thrown; otherwise it stays open until the caller closes
     * the returned reader, which closes the body stream beneath it.
     */
    private static JsonReader getJsonReaderResponse(Context context, String url)
            throws IOException {

        Request request = new Request.Builder().url(url)
                .header("Accept-Encoding","gzip").build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        InputStream inStream = response.body().byteStream();

        String encoding = response.headers().get("Content-Encoding");

        //debug
        for (String key : response.headers().names()){
            Log.d(TAG, "fetchAvailableMaps: " + key + " : " + response.headers().get(key));
        }

        GZIPInputStream gin = null;
        InputStream in = inStream;
        if (encoding != null && encoding.equals("gzip")){
            try {
                gin = new GZIPInputStream(inStream);
            } catch (IOException e) {
                response.close();
                throw e;
            }
            in = gin;
        }

        return new JsonReader(new InputStreamReader(in, "UTF-8"));
    }

    /**
     * Fetch available projects for a customer.
     *
     * @param customerName
     * @return A list of available projects
     */
    public static List<TelroLin.TelroLinProject> getProjectsForCustomer(Context context,
                                                                      String customerName) {

        List<TelroLin.TelroLinProject> availableProjects = new ArrayList<>();
        // Uses TelroLin.BASE_URL regardless of any instance settings, and returns both live and
        // testing projects marked by isLive.
        String requestUrl = TelroLin.BASE_URL + File.separator
                + customerName + File.separator
                + MAPS_PROJECT_LIST_FILENAME;

        JsonReader reader = null;
        // Only IOException is caught, which leaves the list empty; the reader is closed either
        // way.
        try {
            Gson gson = new Gson();
            reader = getJsonReaderResponse(context, requestUrl);

            ProjectList projectList = gson.fromJson(reader, ProjectList.class);
            availableProjects.addAll(projectList.getProjects(customerName));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return availableProjects;
    }

    /**
     * Logs instead of throwing, so a close failure inside a finally block cannot replace the
     * method's result; null is allowed because the reader may never have been created.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * URL is built as in downloadAndInstallMap but with this instance's base URL; invalid maps are
     * never reported as downloading.
     */
    private boolean isMapDownloading(TelroLin map){
        if(!map.isValid(context)) return false;
        String url = _baseUrl + File.separator + map.getRemotePath();
        return map.equals(_downloadingMaps.get(url));
    }

    /**
     * Returns the first fresh catalogue entry with the local customer and project names and a
     * larger creationDate: with local creationDate 100 and entries at 90 and 120, the 120 entry
     * wins; with only 90, localMap is returned. An empty local project name returns the first
     * entry outright. No match or a failed fetch returns the same localMap reference.
     */
    public TelroLin checkForUpdate(TelroLin localMap){
        TelroLin updatedMap = localMap;
        List<TelroLin> maps = fetchAvailableMaps();
        if (maps != null){
            for (TelroLin map : maps){
                if (map.customerName.equals(localMap.customerName)
                        && map.projectName.equals(localMap.projectName)
                        && map.creationDate > localMap.creationDate){
                    return map;
                }else if (TextUtils.isEmpty(localMap.projectName)){
                    return map;
                }
            }
        }
        return updatedMap;
    }
    /**
     * Any IO, parse or null failure is logged and null returned, leaving the cache untouched; on
     * success the cache and the returned list hold the same entries.
     */
    public List<TelroLin> fetchAvailableMaps() {

        String requestUrl = _baseUrl + "/" + _customerName + "/"
                + (_isLive ? "live" : "testing") + "/"
                + MAPS_CONFIG_FILENAME;

        JsonReader reader = null;
        try {
            Gson gson = new Gson();
            reader = getJsonReaderResponse(context, requestUrl);

            MapList mapList = gson.fromJson(reader, MapList.class);
            List<TelroLin> lanbeMex = new ArrayList<>(mapList.getLanbeMex(context));

            _availableMaps.clear();
            _availableMaps.addAll(lanbeMex);

            return lanbeMex;

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return null;
    }

    /**
     * A non-empty name gets a new filtered list; a null or empty name gets the cache list itself,
     * which the next successful fetch clears and refills in place.
     */
    public List<TelroLin> getAvailableMaps(String forProjectName) {
        if (!TextUtils.isEmpty(forProjectName)) {
            List<TelroLin> filtered = new ArrayList<>();
            for (TelroLin map : _availableMaps)
                if (forProjectName.equals(map.projectName)) {
                    filtered.add(map);
                }
            return filtered;
        } else {
            return _availableMaps;
        }
    }

    private static void logDebug(String text){
        Log.d("sdk::MapDownloader", text);
    }

    private static void logError(String text){
        Log.e("sdk::MapDownloader", text);
    }

    /**
     * Gson target for maps.json: one customer and instance, and per project its published versions
     * deserialized straight into TelroLin objects.
     */
    public class MapList{

        @SerializedName("customer_name")
        public String customer_name;
        @SerializedName("instance")
        public String instance;
        @SerializedName("maps")
        public ArrayList<RemoteMap> maps;

        private MapList() {}

        public class RemoteMap {
            @SerializedName("project_name")
            public String project_name;
            @SerializedName("current_map_file")
            public String current_map;
            @SerializedName("current_map_updated")
            public String current_map_updated;
            @SerializedName("current_map_comment")
            public String current_map_comment;
            @SerializedName("versions")
            public ArrayList<TelroLin> versions;
        }

        /**
         * Flattens all projects' versions in catalogue order, finishing each with init using the
         * customer, project name and whether instance equals live. Each version gets a new
         * directory from the shared counter: if TelroLin.uniqueDir stood at 4, sourcePaths end in
         * /5, /6 and so on, so every fetch hands out fresh directories.
         */
        public List<TelroLin> getLanbeMex(Context context){
            String mapCachePath = TelroLin.getMapCachePath(context) + File.separator;

            List<TelroLin> outMaps = new ArrayList<>();

            for (RemoteMap map : this.maps) {
                for (TelroLin version : map.versions) {
                    version.init(context,
                            this.customer_name,
                            map.project_name,
                            "live".equals(this.instance),
                            version.mapComment,
                            version.size);
                    version.sourcePath = mapCachePath + TelroLin.uniqueDir.incrementAndGet();
                    outMaps.add(version);
                }
            }
            return outMaps;
        }
    }

    public class ProjectList {

        @SerializedName("customer_name")
        public String remoteCustomerName;
        @SerializedName("projects_live")
        public ArrayList<TelroLin.TelroLinProject> projects_live;
        @SerializedName("projects_testing")
        public ArrayList<TelroLin.TelroLinProject> projects_testing;

        private ProjectList() {}

        /**
         * Returns live projects then testing ones, changed in place: isLive is set, the customer
         * name is the server's if non-empty else the argument, and last_update is parsed to epoch
         * milliseconds in the device's default time zone. A missing or unparseable date sets
         * lastUpdate to 0, and such projects, like those with an empty name or customer, are
         * dropped.
         */
        public List<TelroLin.TelroLinProject> getProjects(String customerName) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            List<TelroLin.TelroLinProject> projectList = new ArrayList<>();

            for (TelroLin.TelroLinProject project : this.projects_live) {
                project.isLive = true;
                project.customerName = TextUtils.isEmpty(this.remoteCustomerName) ?
                        customerName : this.remoteCustomerName;
                try {
                    project.lastUpdate = dateFormat.parse(project.last_update).getTime();
                } catch (ParseException | NullPointerException e) {
                    project.lastUpdate = 0;
                }

                if (TextUtils.isEmpty(project.projectName)
                        || TextUtils.isEmpty(project.customerName)
                        || project.lastUpdate <= 0) {
                    continue;
                }
                projectList.add(project);
            }

            for (TelroLin.TelroLinProject project : this.projects_testing) {
                project.isLive = false;
                project.customerName = TextUtils.isEmpty(this.remoteCustomerName) ?
                        customerName : this.remoteCustomerName;
                try {
                    project.lastUpdate = dateFormat.parse(project.last_update).getTime();
                } catch (ParseException | NullPointerException e) {
                    project.lastUpdate = 0;
                }

                if (TextUtils.isEmpty(project.projectName)
                        || TextUtils.isEmpty(project.customerName)
                        || project.lastUpdate <= 0) {
                    continue;
                }
                projectList.add(project);
            }

            return projectList;
        }
    }
}
