/*
 * Serves as a Robolectric shadow of the library's module loader, whose `zza` returns one creator
 * built from reflection proxies. Every delegate comes from `delegate()`: it first asks an Answer,
 * then keeps setter values for matching getters, and otherwise returns zero, false, null or an
 * empty nested delegate. Each map fragment makes its own map, whose marker list is appended to
 * `maps`, so `markers()` reads the map made most recently. Camera updates are wrapped operators
 * that the map applies to its kept position. Callbacks are posted to the main looper, so a test
 * must idle it, as `AppStart.waitFor` does, before they run.
 */
package start;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' map module (com.google.android.gms.maps_dynamite), which
 * play-services-maps loads at run time from the Play services app (no registry serves it): its
 * creator hands SupportMapFragment, MapsInitializer, CameraUpdateFactory and BitmapDescriptorFactory
 * their delegates. Named in robolectric.properties as the shadow of the library's module loader
 * (com.google.android.gms.maps.internal.zzbz, whose zza(Context) answers the module's creator). A
 * map fragment's view is a plain frame (nothing is drawn); its map keeps its camera, its settings and
 * listeners (a setter's value, read back by its getter) and its markers (their options, tag and info
 * window state); other calls (tile overlays, shapes) are answered by plain delegates. A camera update
 * moves the camera, and once it has moved the map tells its camera idle listener, as a map does when
 * the camera settles. The map starts over (0, 0) at its least zoom.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz")
public class MapModule {

    /**
     * Answers a proxied call by method name; returning NONE hands the call on to the default
     * setter, getter and zero handling.
     */
    interface Answer {
        Object answer(Object self, String name, Object[] args) throws RemoteException;
    }

    /**
     * A marker distinct from null, because null is itself a real answer: `getMapAsync` and
     * `moveCamera` return it.
     */
    private static final Object NONE = new Object();
    /**
     * Posted work runs only when a test idles the main looper, never inside the call that posts
     * it.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One marker list per map, in creation order; `markers()` reads only the last one.
     */
    private static final List<List<zzt>> maps = new ArrayList<>();

    /**
     * The creator's calls named below hand back delegates; any other call falls through to the
     * defaults.
     */
    private static final zze creator = delegate(zze.class, new HashMap<>(), (self, name, a) -> {
        switch (name) {
            case "zzc": return mapFragment();
            case "zze": return delegate(ICameraUpdateFactoryDelegate.class, new HashMap<>(), MapModule::cameraUpdate);
            // The returned delegate answers every call with a wrapped value: its first argument,
            // or a fixed string when the call has no arguments.
            case "zzf": return delegate(com.google.android.gms.internal.maps.zze.class, new HashMap<>(),
                    (f, n, args) -> ObjectWrapper.wrap(args.length == 0 ? "default marker" : args[0]));
            default: return NONE;
        }
    });

    @Implementation
    protected static zze zza(Context context) {
        // The same creator is returned for every context.
        return creator;
    }

    /** The markers on the map made last, as the app's map shows them. */
    public static List<Marker> markers() {
        List<Marker> shown = new ArrayList<>();
        // With no map made yet this iterates an empty list and returns no markers.
        for (zzt marker : maps.isEmpty() ? new ArrayList<zzt>() : maps.get(maps.size() - 1)) {
            shown.add(new Marker(marker));
        }
        return shown;
    }

    private static IMapFragmentDelegate mapFragment() {
        // The map is made when the fragment delegate is made, so its marker list joins `maps` even
        // before `getMapAsync`.
        IGoogleMapDelegate map = googleMap();
        return delegate(IMapFragmentDelegate.class, new HashMap<>(), (self, name, a) -> {
            switch (name) {
                // The first argument wraps the inflater; the frame uses the inflater's context and
                // draws nothing.
                case "onCreateView": return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0])).getContext()));
                case "getMap": return map;
                case "isReady": return true;
                case "getMapAsync":
                    // The ready callback runs on a later looper turn, as a real map answers
                    // asynchronously.
                    main.post(() -> {
                        try {
                            ((zzap) a[0]).zza(map);
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default: return NONE;
            }
        });
    }

    private static IGoogleMapDelegate googleMap() {
        List<zzt> markers = new ArrayList<>();
        maps.add(markers);
        Map<String, Object> kept = new HashMap<>();
        // The map starts over (0, 0) at zoom 2, the same value `getMinZoomLevel` reports.
        kept.put("CameraPosition", new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f));
        // Kept so that `getMapType` answers 1 until a setter replaces it.
        kept.put("MapType", 1);
        return delegate(IGoogleMapDelegate.class, kept, (self, name, a) -> {
            switch (name) {
                case "getMinZoomLevel": return 2f;
                case "getMaxZoomLevel": return 21f;
                case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                    CameraPosition from = (CameraPosition) kept.get("CameraPosition");
                    @SuppressWarnings("unchecked")
                    CameraPosition to = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0])).apply(from);
                    kept.put("CameraPosition", to);
                    // The variants with a callback take it last; it finishes at once, before any
                    // idle notice.
                    if (a[a.length - 1] instanceof zzc) {
                        ((zzc) a[a.length - 1]).onFinish();
                    }
                    // The idle listener is told only when the position changed, so `zoomTo(2)` at
                    // the start posts nothing.
                    if (!to.equals(from)) {
                        main.post(() -> {
                            try {
                                // The listener is read when the posted work runs, so one set right
                                // after the move still hears it; the default setter keeps it under
                                // this key.
                                if (kept.get("OnCameraIdleListener") != null) {
                                    ((zzn) kept.get("OnCameraIdleListener")).onCameraIdle();
                                }
                            } catch (RemoteException e) {
                                throw new IllegalStateException(e);
                            }
                        });
                    }
                    return null;
                case "addMarker": return marker(markers, (MarkerOptions) a[0]);
                // Empties the same list object that `maps` holds, so `markers()` then shows none.
                case "clear": markers.clear(); return null;
                default: return NONE;
            }
        });
    }

    private static zzt marker(List<zzt> markers, MarkerOptions options) {
        // Each option is kept under its property name, so a getter such as `getTitle` reads it
        // back and a setter overwrites it.
        Map<String, Object> kept = new HashMap<>();
        kept.put("Position", options.getPosition());
        kept.put("Title", options.getTitle());
        kept.put("Snippet", options.getSnippet());
        kept.put("Draggable", options.isDraggable());
        kept.put("Visible", options.isVisible());
        kept.put("Alpha", options.getAlpha());
        kept.put("ZIndex", options.getZIndex());
        // Starts as a wrapped null, so the tag getter always returns a wrapper.
        kept.put("Tag", ObjectWrapper.wrap(null));
        zzt marker = delegate(zzt.class, kept, (self, name, a) -> {
            switch (name) {
                // Removal matches by identity, since the proxy answers `equals` that way.
                case "remove": markers.remove(self); return null;
                case "getId": return "m" + System.identityHashCode(self);
                case "showInfoWindow": kept.put("InfoWindowShown", true); return null;
                case "hideInfoWindow": kept.put("InfoWindowShown", false); return null;
                case "zze": kept.put("Tag", a[0]); return null; // setTag
                case "zzk": return kept.get("Tag"); // getTag
                // With no argument this answers the identity hash; with one argument it compares
                // identities, agreeing with the proxy's own `equals` and `hashCode`.
                case "zzj": return a.length == 0 ? System.identityHashCode(self) : self == a[0];
                default: return NONE;
            }
        });
        // The marker joins its map's list as soon as it is added, with no further call.
        markers.add(marker);
        return marker;
    }

    /** A camera update: how it moves the camera from where it is. */
    private static Object cameraUpdate(Object self, String name, Object[] a) {
        UnaryOperator<CameraPosition> move;
        switch (name) {
            // Ignores the current position and replaces it whole.
            case "newCameraPosition": move = c -> (CameraPosition) a[0]; break;
            case "newLatLng": move = c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing); break;
            case "newLatLngZoom": move = c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing); break;
            case "newLatLngBounds": case "newLatLngBoundsWithSize":
                // Moves to the bounds' centre at the current zoom; no zoom is fitted to the
                // bounds.
                move = c -> new CameraPosition(((LatLngBounds) a[0]).getCenter(), c.zoom, c.tilt, c.bearing); break;
            case "zoomTo": move = c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing); break;
            // Adds to the current zoom, for example 2 plus 1.5 gives 3.5; the focus argument is
            // not used.
            case "zoomBy": case "zoomByWithFocus": move = c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing); break;
            case "zoomIn": move = c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing); break;
            case "zoomOut": move = c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing); break;
            // Leaves the position unchanged, so the map posts no idle notice for it.
            default: move = c -> c; // scrollBy: no screen to scroll
        }
        return ObjectWrapper.wrap(move);
    }

    /**
     * A delegate of the given interface: the answer's, else a setter keeps its value and a getter
     * reads it back; other calls answer nothing (a returned delegate interface: a plain one).
     */
    @SuppressWarnings("unchecked")
    private static <T> T delegate(Class<T> type, Map<String, Object> kept, Answer answer) {
        return (T) Proxy.newProxyInstance(MapModule.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // A proxy receives null for a method without arguments; an empty array keeps the
            // `a[...]` reads and length checks uniform.
            Object[] a = args == null ? new Object[0] : args;
            String name = method.getName();
            switch (name) {
                // Object's methods are answered by identity first, so list removal and hashing
                // work on these proxies.
                case "equals": return self == a[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return type.getSimpleName();
                case "asBinder": return null;
            }
            Object answered = answer.answer(self, name, a);
            if (answered != NONE) {
                return answered;
            }
            // A one-argument `setFoo(x)` is stored under "Foo"; setters declared to return boolean
            // answer true.
            if (name.startsWith("set") && a.length == 1) {
                kept.put(name.substring(3), a[0]);
                return method.getReturnType() == boolean.class ? true : null;
            }
            // `getFoo` or `isFoo` returns the value stored under "Foo" only if one was set. For
            // example, `setMyLocationEnabled(true)` makes `isMyLocationEnabled()` answer true.
            String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            if (property != null && kept.containsKey(property)) {
                return kept.get(property);
            }
            // A proxy that returns null for a primitive return type throws `NullPointerException`,
            // so these types get zero or false instead.
            Class<?> returned = method.getReturnType();
            if (returned == boolean.class) return false;
            if (returned == int.class) return 0;
            if (returned == float.class) return 0f;
            // Binder interface returns get an empty delegate, so callers can call through them
            // without a null check.
            if (returned.isInterface() && android.os.IInterface.class.isAssignableFrom(returned)) {
                return delegate(returned, new HashMap<>(), (s, n, x) -> NONE);
            }
            // Every other return type, whether an object or void, answers null.
            return null;
        });
    }
}
