package com.prisaza.dm.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import com.prisaza.dm.android.mapsdk.HDMVec3;

/** The venue map's download from the map server (the backend stand-in's files). */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class MapDownloaderTest {
    private Backend backend;
    private Context context;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        context = RuntimeEnvironment.getApplication();
        // what the map module sets from the setting CONFIG_map_base_url
        TelroLin.BASE_URL = backend.url() + "/files/maps/telrolin";
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void listsTheCustomersMapsThenDownloadsAndInstallsOne() throws Exception {
        List<TelroLin> maps = new MapDownloader(context, "demo", true).fetchAvailableMaps();
        assertEquals(1, maps.size());
        TelroLin map = maps.get(0);
        assertEquals("venue", map.projectName);
        assertEquals("demo/live/venue.zip", map.getRemotePath());

        assertTrue(MapDownloader.downloadAndInstallMap(context, map));

        TelroLin latest = TelroLin.getLatestTelroLin(context);
        assertEquals("venue", latest.projectName);
        assertEquals(map.creationDate, latest.creationDate);
        assertTrue(new File(latest.getInstalledPath(context), "map.json").isFile());
        assertEquals(1, TelroLin.getInstalledMaps(context).size());
        // the installed map is current: the server has nothing newer
        assertEquals(latest, new MapDownloader(context, "demo", true).checkForUpdate(latest));

        // the map kept in a screen's saved state comes back with its bounds and its files
        Parcel parcel = Parcel.obtain();
        latest.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TelroLin restored = TelroLin.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(restored.isInsideMap(new HDMVec3(4.895, 52.37, 0)));
        assertEquals(latest.sourcePath, restored.sourcePath);
    }

    @Test
    public void anUnknownCustomerHasNoMapsAndAMapWithoutProjectIsNotDownloaded() throws Exception {
        assertNull(new MapDownloader(context, "nobody", true).fetchAvailableMaps());
        // with no map bundled in the assets to fall back on
        assertFalse(MapDownloader.downloadAndInstallMap(context, new TelroLin(context)));
    }
}
