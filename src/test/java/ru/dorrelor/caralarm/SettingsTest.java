/*
 * Drives the settings tab and the car list screen: the app password, adding, editing, deleting and
 * picking cars, the about pages with the support mail and the base clearing, and making a car
 * active from FListCar. settingsTab opens the first car's tabs and keeps them in the tabs field,
 * so a test can check the status header after a change made on another screen. Changes are checked
 * in DBWork and the settings database as well as in views.
 */
package ru.dorrelor.caralarm;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.forms.FListCar;
import ru.dorrelor.caralarm.forms.FSettingsMain;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.Authorized;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab and the car list. */
public class SettingsTest extends AppRun {

    /**
     * Kept so header text can be checked after the settings tab changes the active car.
     */
    DorrelorPGSMActivity tabs;

    FSettingsMain settingsTab() throws Exception {
        server = Host.serve(DATA);
        tabs = firstCar();
        tabs.findViewById(R.id.fourth).performClick();
        // The tab activity is found by the same tag the fourth tab shows.
        return (FSettingsMain) tabs.getLocalActivityManager().getActivity("FSettingsMain");
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void appPasswordIsSavedWhenBothMatchAndDeleted() throws Exception {
        FSettingsMain settings = settingsTab();
        settings.findViewById(R.id.iv_settings).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_mspoa_about).getVisibility());
        type(settings, R.id.et_spoa1, "2468");
        // Two different entries are refused with a toast and no password is set.
        type(settings, R.id.et_spoa2, "2469");
        settings.findViewById(R.id.b_spoaSave).performClick();
        assertEquals("Введенные пароли не совпадают!", ShadowToast.getTextOfLatestToast());
        assertFalse(Authorized.getAPOA());
        // Only the second field changes; the first still holds 2468.
        type(settings, R.id.et_spoa2, "2468");
        settings.findViewById(R.id.b_spoaSave).performClick();
        assertTrue(Authorized.getAPOA());
        assertEquals("2468", ActivityBundlesManager.getInstance().getsPOA());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_settings).getVisibility());
        // The password page is opened again before the delete button is used.
        settings.findViewById(R.id.iv_settings).performClick();
        settings.findViewById(R.id.b_spoaDelete).performClick();
        assertFalse(Authorized.getAPOA());
    }

    @Test
    public void carsAreAddedEditedDeletedAndPicked() throws Exception {
        FSettingsMain settings = settingsTab();
        DBWork db = ActivityBundlesManager.getInstance().getDBW();
        // The add form's fields are filled after this button.
        settings.findViewById(R.id.b_settings_back_right).performClick();
        type(settings, R.id.letName, "BMW");
        type(settings, R.id.letPhone, "+79007654321");
        type(settings, R.id.letLogin, "petr");
        type(settings, R.id.letPass, "pw");
        type(settings, R.id.letCKod, "55");
        settings.findViewById(R.id.fAddCarSave).performClick();
        // Cars are listed in the order they were added.
        assertEquals(List.of("Audi", "BMW"), db.GetListCar());
        ListView cars = settings.findViewById(R.id.lv_ListAllCar);
        assertEquals(2, cars.getAdapter().getCount());

        String audi = ActivityBundlesManager.getInstance().getActiveCarId();
        // UpdCar writes the fields directly; the edit form opened next shows them.
        db.UpdCar(audi, "Audi", "+79001234567", "ivan", "secret", "7777", "1234", 1);
        settings.findViewById(R.id.b_settings_back_left).performClick();
        assertEquals("Audi", ((EditText) settings.findViewById(R.id.letUpdName)).getText().toString());
        assertEquals("ivan", ((EditText) settings.findViewById(R.id.letUpdLogin)).getText().toString());
        type(settings, R.id.letUpdName, "Audi A4");
        settings.findViewById(R.id.fUpdCarSave).performClick();
        assertEquals(List.of("Audi A4", "BMW"), db.GetListCar());
        // Saving the form with a new name kept the stored def_pass of 7777.
        assertEquals(List.of("7777"), MainTabsTest.column("SELECT def_pass FROM tOwnerInfo WHERE id = " + audi));

        // Row 0 makes BMW the active car, and the status header follows after seconds(0).
        cars.performItemClick(null, 0, 0);
        Host.seconds(0);
        assertEquals("BMW", db.GetActiveOwner()[1]);
        assertEquals("управляй BMW", MainTabsTest.text(tabs, R.id.tv_stcarname));

        // The edit form opens on the active car, now BMW, so deleting removes BMW.
        settings.findViewById(R.id.b_settings_back_left).performClick();
        settings.findViewById(R.id.fDelCarSave).performClick();
        assertEquals(List.of("Audi A4"), db.GetListCar());
    }

    @Test
    public void aboutPagesSupportMailAndClearingTheBase() throws Exception {
        FSettingsMain settings = settingsTab();
        settings.findViewById(R.id.iv_about).performClick();
        settings.findViewById(R.id.iv_about_site_ms).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_caronline).getVisibility());
        // The about page loads its site into the web view.
        assertEquals("http://alarm-maker.example/", shadowOf((WebView) settings.findViewById(R.id.wv_caronline)).getLastLoadedUrl());
        settings.findViewById(R.id.b_con_left).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_info_about).getVisibility());

        settings.findViewById(R.id.iv_support).performClick();
        // The support button starts a chooser; the mail intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@alarm-vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A full update first, so the tables hold rows to clear.
        tabs.findViewById(R.id.b_statusupdate).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        settings.findViewById(R.id.iv_clearbase).performClick();
        StatusTest.confirm();
        assertEquals("Очистка базы завершена успешно!", ShadowToast.getTextOfLatestToast());
        // Each table is empty after clearing, while the cars remain.
        for (String table : new String[]{"tOwnerEvent", "tOwnerMarshrut", "tOwnerTelemetry", "tStatus"}) {
            assertEquals(table, List.of("0"), MainTabsTest.column("SELECT count(*) FROM " + table));
        }
        assertEquals(List.of("Audi"), ActivityBundlesManager.getInstance().getDBW().GetListCar());
    }

    @Test
    public void aRowOfTheCarListMakesThatCarActive() throws Exception {
        server = Host.serve(DATA);
        tabs = firstCar();
        // A second car is added straight through DBWork.
        ActivityBundlesManager.getInstance().getDBW().AddNewCar("BMW", "+7900", "petr", "pw", "", "55", 1);
        tabs.findViewById(R.id.second).performClick();
        tabs.findViewById(R.id.ll_stlogo).performClick();
        FListCar list = Host.next();
        ListView rows = list.findViewById(R.id.ListAllCar);
        // The list shows BMW first, then Audi.
        assertEquals(List.of("BMW", "Audi"), List.of(((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("nameactivecar"),
                ((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("nameactivecar")));
        assertEquals(R.drawable.active_car_1, ((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("iactivecar"));
        assertEquals(R.drawable.active_car_0, ((java.util.Map<?, ?>) rows.getAdapter().getItem(1)).get("iactivecar"));
        // The header keeps the old name until a row is picked.
        assertEquals("управляй Audi", MainTabsTest.text(tabs, R.id.tv_stcarname));
        rows.performItemClick(null, 0, 0);
        Host.seconds(0);
        assertEquals("BMW", ActivityBundlesManager.getInstance().getDBW().GetActiveOwner()[1]);
        assertEquals("управляй BMW", MainTabsTest.text(tabs, R.id.tv_stcarname));
        // Picking a row also finishes the list screen.
        assertTrue(list.isFinishing());

        DBWork db = ActivityBundlesManager.getInstance().getDBW();
        db.ClearAllOwner();
        // After ClearAllOwner the active owner reads Audi.
        assertEquals("Audi", db.GetActiveOwner()[1]);
        db.UpdCar(db.GetActiveOwner()[0], "Audi", "+79001234567", "ivan", "secret", "", "1234", 0);
        // Updating Audi with 0 as last argument moves the active owner to BMW.
        assertEquals("BMW", db.GetActiveOwner()[1]);
    }
}
