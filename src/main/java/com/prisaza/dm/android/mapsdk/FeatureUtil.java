/*
 * Builds map features through the native API singleton. Asset files are first copied into the app
 * cache so native code can open them by path. API coordinates are projected into display space and
 * floor indices for the routing library. Point lists are flattened into interleaved coordinate
 * arrays for native line, routing line and polygon creation. Route parts coming back from the
 * router become map positions again as floor times Router.FLOOR_HEIGHT plus a small lift. Most
 * methods return native feature ids; some failure paths return 0 or an empty array instead.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.util.Log;

import com.prisaza.dm.android.mapsdk.jni.NativeAPIProvider;
import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeatureUtil {
    private static final String TAG = "sdk::FeatureUtil";

    /**
     * Shared projector used to turn API coordinates into display coordinates before routing or
     * line creation.
     */
    private ProjectDisplayUtil projectDisplayUtil;

    public FeatureUtil() {
        projectDisplayUtil = new ProjectDisplayUtil();
    }

    /**
     * Every file sitting directly in the asset directory of filename is copied to the same
     * relative path under the cache dir, and then the native side loads filename from there.
     * Returns an empty array on a null name, a failed asset listing, a failed copy or a file
     * missing from the cache.
     */
    public long[] addFeaturesFrom(String filename, Context context){
        if (filename == null){
            Log.e(TAG,"addFeaturesFrom geojson file is null!");
            return new long[0];
        }
        // Example: "maps/floor.json" gives target_dir "maps"; "floor.json" has no separator and
        // uses "./" so the asset root is listed.
        String target_dir = "." + File.separator;
        if(filename.contains(File.separator)){
            target_dir = filename.substring(0,filename.lastIndexOf(File.separator));
        }
        Log.i(TAG, "addFeaturesFrom: path is: " + target_dir);
        String[] assets;
        try {
            assets = context.getAssets().list(target_dir);
        } catch (IOException e) {
            e.printStackTrace();
            return new long[0];
        }

        File cacheDir = new File(context.getCacheDir() + File.separator + target_dir + File.separator);
        // A failed mkdirs is only logged; the FileOutputStream below then throws, and the catch
        // returns an empty array.
        if(!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Log.e(TAG, "Can not write to cache dir. No permissions given?");
            }
        }
        for (String asset : assets) {
            File cachedJsonFile = new File(context.getCacheDir() + File.separator + target_dir + File.separator + asset);
            // Files already cached are skipped, so a changed asset with the same name keeps its
            // old cached copy.
            if (!cachedJsonFile.exists()) {
                InputStream in;
                byte[] buffer;
                FileOutputStream out;
                try {
                    String[] children = context.getAssets().list(target_dir + File.separator + asset);
                    // A non-empty child listing means the entry is a subdirectory, which is not
                    // copied; only plain files in target_dir are.
                    if (children != null && children.length > 0) continue;
                    Log.i(TAG, "Copying json/mesh file: " + cachedJsonFile.getPath());
                    in = context.getAssets().open(target_dir + File.separator + asset);
                    out = new FileOutputStream(cachedJsonFile);
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    // One failing asset aborts the whole load, even if others were already copied.
                    Log.e(TAG, "Error while copying json file(s) and meshes to cache dir. ");
                    e.printStackTrace();
                    return new long[0];
                }
            }
        }
        // Makes the join with the cache path valid: "maps/floor.json" becomes
        // "<cache>/maps/floor.json", matching where the copy loop wrote it.
        if(!filename.startsWith(File.separator)) filename = File.separator + filename;
        File jsonFile = new File(context.getCacheDir().getPath()+filename);
        if(jsonFile.exists()) {
            return NativeAPIProvider.getInstance().addFeaturesFrom(jsonFile.getPath());
        }else{
            Log.e(TAG,"Error while loading json file. File was not found in cache dir: " + jsonFile.getPath());
            return new long[0];
        }
    }

    /**
     * Floor index is floor(z / mapFloorHeight) in display space. Math.floor rounds negative values
     * down: for a floor height of 3, z = -1 gives floor -1, where the int cast in toRouterPoint
     * gives 0.
     */
    public HDMRoutingPathFeature calculateRouteBetweenPoints(HDMVec3 start, HDMVec3 target) {
        HDMVec3 dispVec3Start = projectDisplayUtil.projectApiToDisplayCoordinate(start);
        HDMVec3 dispVec3Target = projectDisplayUtil.projectApiToDisplayCoordinate(target);

        Router.Point routerPointStart = new Router.Point(dispVec3Start.getX(), dispVec3Start.getY(),
                (int) Math.floor(dispVec3Start.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));
        Router.Point routerPointTarget = new Router.Point(dispVec3Target.getX(), dispVec3Target.getY(),
                (int) Math.floor(dispVec3Target.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));

        MapRouteInfo routeInfo = Router.CalculateRouteBetweenPoints(routerPointStart, routerPointTarget);
        return new HDMRoutingPathFeature(routeInfo);
    }

    /**
     * Expects display coordinates. The floor index is truncated toward zero by the int cast: with
     * a floor height of 3, z = 7.5 gives floor 2.
     */
    private Router.Point toRouterPoint(HDMVec3 point) {
        return new Router.Point(point.getX(),
                point.getY(),
                (int) (point.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));
    }

    /*
        calculate a greedy TSP path between those points
        returns a list of indice

        Notice:
        the point at 0-indices is used as the start-point
     */
    public List<Integer> calculateTourBetweenPoints(List<HDMVec3> points) {
        // points must hold at least one element, because get(0) is the start. Only points 1..n-1
        // go to the router, so its indices are 0-based over that sublist.
        ArrayList<Router.Point> target = new ArrayList<>();
        ArrayList<Integer> tsp = new ArrayList<>();

        Router.Point start = toRouterPoint(projectDisplayUtil.projectApiToDisplayCoordinate(points.get(0)));

        for(int i = 1; i < points.size(); i++) {
            HDMVec3 dispVec = projectDisplayUtil.projectApiToDisplayCoordinate(points.get(i));
            target.add(toRouterPoint(dispVec));
        }

        ArrayList<Router.Point> calculatedRoute = new ArrayList<Router.Point>();
        // Same list as tsp, which FindGreedyTSPPath fills as an out parameter with the visiting
        // order.
        List<Integer> optimalRoute = tsp;
        Router.FindGreedyTSPPath(start, target, tsp, calculatedRoute);

        // Prepends the start and shifts the router indices by one back into the points list.
        // Example: with points [S,A,B] the router returns [1,0]; this gives [0,1,0], then [0,2,1],
        // meaning S, B, A.
        optimalRoute.add(0, 0);

        for(int i = 1; i < optimalRoute.size(); i++) {
            optimalRoute.set(i, optimalRoute.get(i) + 1);
        }

        return optimalRoute;
    }

    /**
     * Features must already be in display space. Each point becomes x,y,z in order, so 2 points
     * give 6 doubles; length passed to native is the point count, not the array length.
     */
    public long createCustomLineFeature(HDMVec3[] features, String style) {
        int length = features.length;
        double coords[] = new double[length * 3];
        for(int i = 0; i < features.length; i++){
            HDMVec3 val = features[i];
            coords[i*3]= val._x;
            coords[i*3+1]= val._y;
            coords[i*3+2]= val._z;
        }
        return NativeAPIProvider.getInstance().addCustomLine(coords,length,style);
    }

    public long createLine(HDMVec3[] features, String style) {
        for(int i = 0; i < features.length; i++) {
            // Projects in place, so the caller's array is overwritten with display coordinates.
            features[i] = projectDisplayUtil.projectApiToDisplayCoordinate(features[i]);
        }
        return  createCustomLineFeature(features, style);
    }

    public long createLocationPoint(HDMVec3 position, String style) {
        Log.i(TAG, "createLocationPoint: "+style+" at:"+position);
        // Position is passed to native unprojected.
        return NativeAPIProvider.getInstance().createLocationPoint(position._x, position._y, position._z, style);
    }

    public long createPolygonFeature(HDMPolygonFeature feature) {
        // iringsizes holds the point count of each ring. coords interleaves x,y over all rings in
        // order, so rings of 4 and 3 points give [4,3] and 14 doubles.
        int iringcount = feature.linearRings.size();
        int[] iringsizes = new int[iringcount];

        int coordcount = 0;
        int counter = 0;
        for(ArrayList<HDMVec2> a : feature.linearRings){
            iringsizes[counter] = a.size();
            coordcount += a.size();
            counter++;
        }

        double coords[] = new double[coordcount*2];

        counter = 0;
        for(ArrayList<HDMVec2> a : feature.linearRings){
            for (HDMVec2 val : a){
                coords[counter++] = val.getX();
                coords[counter++] = val.getY();
            }
        }
        return NativeAPIProvider.getInstance().createPolygonFeature(iringcount, iringsizes,
                coords, feature.getFeatureType(), feature.zmin, feature.zmax);
    }

    /**
     * @param posFrom position of route start
     * @param posTo position of route end
     * @param style style of route feature
     * @return feature id of route
     */
    public long createRoutingLineFeature(HDMVec3 posFrom, HDMVec3 posTo, String style) {
        // the routing library uses a different coordinate space than the map
        HDMVec3 dispVec3Start = projectDisplayUtil.projectApiToDisplayCoordinate(posFrom);
        HDMVec3 dispVec3Target = projectDisplayUtil.projectApiToDisplayCoordinate(posTo);
        // Floor indices here use the truncating int cast, like toRouterPoint.
        Router.Point routerPointStart = new Router.Point(dispVec3Start.getX(), dispVec3Start.getY(),
                (int) (dispVec3Start.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));
        Router.Point routerPointTarget = new Router.Point(dispVec3Target.getX(), dispVec3Target.getY(),
                (int) (dispVec3Target.getZ() / NativeAPIProvider.getInstance().mapFloorHeight()));
        MapRouteInfo routeInfo = Router.CalculateRouteBetweenPoints(routerPointStart, routerPointTarget);
        // Returns 0 when there is no route or when the path count is below 2.
        if (routeInfo == null || routeInfo.getPathCount() < 2) {
            return 0;
        }
        List<HDMVec3> routePointList = new ArrayList<>();
        for (Route.RoutePart part : routeInfo.getRoute().getParts()) {
            for (Router.Point p : part.getRoutePoints()) {
                // Converts back with Router.FLOOR_HEIGHT, not mapFloorHeight, and lifts by 2.5, so
                // floor 2 lands at 2*FLOOR_HEIGHT + 2.5.
                routePointList.add(new HDMVec3(
                        (float) p.getX(),
                        (float) p.getY(),
                        p.getFloor() * Router.FLOOR_HEIGHT + 2.5f)
                );
            }
        }

        HDMVec3[] routePoints = new HDMVec3[routePointList.size()];
        for (int i = 0; i < routePointList.size(); i++) {
            routePoints[i] = routePointList.get(i);
        }
        return createRoutingLineFeature(routePoints, style);
    }

    /**
     * routeInfo must be non-null, since it is dereferenced without a check. Points are lifted by
     * 1.0 rather than the 2.5 used by the other overloads.
     */
    public long createRoutingLineFeature(MapRouteInfo routeInfo, String style) {
        List<HDMVec3> routePointList = new ArrayList<>();
        float z_offset = Router.FLOOR_HEIGHT;

        for (Route.RoutePart part : routeInfo.getRoute().getParts()) {
            for (Router.Point p : part.getRoutePoints()) {
                routePointList.add(new HDMVec3(
                        (float) p.getX(),
                        (float) p.getY(),
                        p.getFloor() * z_offset + 1.0f));
            }
        }

        HDMVec3[] routePoints = new HDMVec3[routePointList.size()];
        for (int i = 0; i < routePointList.size(); i++) {
            routePoints[i] = routePointList.get(i);
        }
        return createRoutingLineFeature(routePoints, style);
    }

    public long createRoutingLineFeature(HDMVec3[] features, String style) {
        int length = features.length;
        // Same x,y,z interleaving as createCustomLineFeature, but the result goes to the native
        // routing-line call.
        double coords[] = new double[length * 3];
        for (int i = 0; i < features.length; i++) {
            HDMVec3 val = features[i];
            coords[i*3] = val._x;
            coords[i*3+1]= val._y;
            coords[i*3+2]= val._z;
        }
        return NativeAPIProvider.getInstance().addRoutingLine(coords, length, style);
    }

    /**
     * Draw route from MapRouteInfo on map
     * @param routeInfo Routing Information
     * @param style style of route feature
     */
    public List<Long> drawRoute(MapRouteInfo routeInfo, String style) {
        // Short or null routes return a fresh empty list and leave routeInfo.lineIds untouched.
        if (routeInfo == null || routeInfo.getPathCount() < 2) {
            return new ArrayList<>();
        }

        // map floor height to z position
        float z_offset = Router.FLOOR_HEIGHT;
        List<HDMVec3> routePointList;
        HDMVec3 routePoint;

        // create one line feature per route part
        for (Route.RoutePart part : routeInfo.getRoute().getParts()) {
            Log.i(TAG, "Route part: " + part);
            List<Router.Point> routePoints = part.getRoutePoints();
            // One line per route part, so a route spanning several floors yields several lines.
            routePointList = new ArrayList<>(routePoints.size());

            for (Router.Point curPoint: routePoints) {
                routePoint = new HDMVec3(
                        (float) curPoint.getX(),
                        (float) curPoint.getY(),
                        curPoint.getFloor() * z_offset + 2.5f);
                routePointList.add(routePoint);

                Log.i(TAG, "Route part point: " + curPoint + " Map point: " + routePoint);
            }

            HDMVec3[] routeVec = new HDMVec3[routePointList.size()];
            part.getFloor();
            routeVec = routePointList.toArray(routeVec);
            // Parts are drawn as custom lines, not routing lines, so style is applied as a
            // custom-line style.
            long routeFeatureId = createCustomLineFeature(routeVec, style);
            Log.i(TAG, "Line id: " + routeFeatureId);
            // Ids are appended to routeInfo's own list, which is also what gets returned; drawing
            // the same routeInfo twice accumulates ids from both calls.
            routeInfo.lineIds.add(routeFeatureId);
        }
        Log.i(TAG, "drawRoute: number of lines in route = " + routeInfo.lineIds.size());
        return routeInfo.lineIds;
    }

    public List<Long> drawWholeGraph() {
        List<Long> graphLineIds = new ArrayList<>();
        Route graphRoute = Router.GetWholeGraph();
        List<Router.Point> routePoints;
        long curId;

        for (Route.RoutePart curPart: graphRoute.getParts()) {
            routePoints = curPart.getRoutePoints();
            // Parts without a point list are skipped and get no id.
            if (routePoints == null) continue;

            HDMVec3[] routePointList = new HDMVec3[routePoints.size()];
            for (int i = 0; i < routePoints.size(); ++i) {
                Router.Point p = routePoints.get(i);
                float z_offset = Router.FLOOR_HEIGHT;
                routePointList[i] = new HDMVec3(
                        (float) p.getX(),
                        (float) p.getY(),
                        p.getFloor() * z_offset + 1.0f);
            }
            // Every graph part uses the fixed style "routing.line" and a 1.0 lift.
            curId = createRoutingLineFeature(routePointList, "routing.line");
            graphLineIds.add(curId);
        }
        return graphLineIds;
    }

    public List<HDMFeature> getFeaturesFromIds(long[] featureIds) {
        List<HDMFeature> featureList = new ArrayList<>();
        // One locator serves every lookup. The result matches featureIds in length and order.
        HDMLocator featureLocator = new HDMLocator();
        for (long curId: featureIds) {
            featureList.add(featureLocator.getFeatureById(curId));
        }
        return featureList;
    }

    public Route getWholeGraph() {
        return Router.GetWholeGraph();
    }

    public void removeFeature(long featureId){
        NativeAPIProvider.getInstance().removeCustomObject(featureId);
    }
}
