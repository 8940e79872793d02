/*
 * Checks that creating NetworkLocationService starts monitors that copy wifi scans and cell info
 * into the LocationInfo singleton. The test readies the server, singletons, permissions and a SIM,
 * then creates and binds the service. It feeds one scan and four cells through the shadows and
 * calls Singletons.idleAll before reading LocationInfo. The registered LTE cell must become the
 * current cell and the other three its neighbours.
 */
package com.xiaomi.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;

import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkLocationServiceTest {

    @Test
    public void onCreateStartsMonitorsThatFillLocationInfo() throws Exception {
        // the start reads the server URL setting into static fields: set it before, whatever ran
        TestServer.start();
        // Reset after the server is up, as the comment above asks.
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The operator 46001 matches the registered LTE cell's MCC 460 and MNC 01.
        shadowOf(telephony).setNetworkOperator("46001");

        NetworkLocationService service = Robolectric.buildService(NetworkLocationService.class).create().get();
        assertNotNull(service.onBind(new Intent("com.android.location.service.v3.NetworkLocationProvider")));

        ScanResult scan = new ScanResult();
        scan.BSSID = "00:11:22:33:44:55";
        scan.SSID = "home";
        scan.level = -48;
        scan.frequency = 2412;
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Collections.singletonList(scan)));
        // A plain scan broadcast, without EXTRA_RESULTS_UPDATED.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // The only registered cell; its TAC 4660 and CI 256 are expected back as the current
        // cell's lac and cid.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("460").setMnc("01").setTac(4660).setCi(256).setPci(7).build())
                .build();
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                .setMcc("460").setMnc("00").setLac(10).setCid(20).build()).build();
        // Four cells in all: the registered LTE and three others expected as neighbours.
        shadowOf(telephony).setAllCellInfo(Arrays.asList(lte, gsm, nr(1L), nr(2L)));
        shadowOf(telephony).setCellLocation(new GsmCellLocation());
        // Runs the monitors' pending work so the asserts read settled state.
        Singletons.idleAll();

        LocationInfo info = LocationInfo.getInstance();
        // The wifi list is keyed by BSSID.
        WifiInfo2 wifi = info.wifiStatus.wifiList.get("00:11:22:33:44:55");
        assertEquals(-48, wifi.dbm);
        assertEquals(2412, wifi.frequency);
        CellTower cell = info.cellStatus.currentCell;
        assertEquals("LTE", cell.radio);
        assertEquals(460, cell.mcc);
        assertEquals(4660, cell.lac);
        assertEquals(256, cell.cid);
        assertTrue(info.cellStatus.cellEnabled);
        // Neighbours: the GSM cell under its radio name, and both NR cells of one TAC.
        assertEquals(3, info.cellStatus.neighborCells.size());
        assertTrue(info.cellStatus.neighborCells.values().stream().anyMatch(c -> "GSM".equals(c.radio)));
    }

    private static CellInfo nr(long nci) {
        // NR cells share one TAC and differ only by nci, so each is kept as its own neighbour.
        return CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder()
                .setMcc("460").setMnc("01").setTac(4660).setNci(nci).setNrarfcn(630000).build()).build();
    }

}
