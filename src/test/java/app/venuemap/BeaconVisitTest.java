package app.venuemap;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beacon test screen's monitoring switch starts the scan; the iBeacon near the device that
 * Android's Bluetooth LE scanner then sees (major 501, the stand-in's beacon at the Main Hall)
 * arrives at the beacon controller, which fires the event's in-range action for it (the test
 * screen lists it in range): "Around me" then lists the beacon's venue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class BeaconVisitTest {

    @Test
    public void aBeaconTheScannerSeesPutsItsVenueAroundMe() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        byte[] advertisement = new byte[27]; // an iBeacon's: Apple's manufacturer data, major 501, minor 1
        byte[] head = {0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, advertisement, 0, head.length);
        advertisement[22] = 0x01;
        advertisement[23] = (byte) 0xf5;
        advertisement[25] = 0x01;
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertisement), -60, System.nanoTime()));

        AppStart app = AppStart.launch().tap("/around_me?title=Around me");
        assertTrue(!String.join("\n", app.screen()).contains("\"Main Hall\""));

        app.tap("/beacon_debug").tap("Beacon monitoring"); // the scan starts and sees the beacon
        AppStart.waitFor(() -> String.join("\n", app.screen()).contains("Main Hall"));
        app.tap("/around_me?title=Around me");
        String around = String.join("\n", app.screen());
        assertTrue(around, around.contains("\"Main Hall\""));
    }
}
