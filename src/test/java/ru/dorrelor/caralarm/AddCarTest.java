/*
 * Tests saving the first car from the add-car screen, with the API server serving the shared
 * sample data. One test checks what is stored after a save that the server accepts. Another checks
 * that a password the server rejects leaves both key columns empty. A third checks that the first
 * empty field is named, nothing is saved and the screen stays open.
 */
package ru.dorrelor.caralarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.forms.FAddCar;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first car. */
public class AddCarTest extends AppRun {

    @Test
    public void saveStoresTheCarWithTheServersKeysAndOpensItsTabs() throws Exception {
        // The two keys asserted below come from the account line of DATA, so the server must run
        // before the save.
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        DBWork db = ActivityBundlesManager.getInstance().getDBW();
        // Index 0 is the car's id, used below to read its full row. The other indexes hold the
        // name, both keys, the code and the phone typed in firstCar.
        String[] car = db.GetActiveOwner();
        assertEquals("Audi", car[1]);
        assertEquals("KEY-NEW", car[2]);
        assertEquals("KEY-OLD", car[3]);
        assertEquals("1234", car[4]);
        assertEquals("+79001234567", car[6]);
        // GetSelectCar gives the row as a list, with the login at position 4 and the password at
        // position 5.
        List<String> stored = db.GetSelectCar(car[0]);
        assertEquals("ivan", stored.get(4));
        assertEquals("secret", stored.get(5));
        assertEquals("Audi", ActivityBundlesManager.getInstance().getActiveCarName());
        assertTrue(tabs != null);
    }

    @Test
    public void aWrongPasswordAtTheServerStoresNoKey() throws Exception {
        server = Host.serve(DATA);
        Host.launch();
        // The password does not match the account, yet a car row is still stored: GetActiveOwner
        // returns one, with empty keys.
        fillCar(Host.next(), "Audi", "+79001234567", "ivan", "wrong", "1234");
        String[] car = ActivityBundlesManager.getInstance().getDBW().GetActiveOwner();
        assertEquals("", car[2]);
        assertEquals("", car[3]);
    }

    @Test
    public void fieldsAreCheckedInOrderAndTheFirstEmptyOneIsNamed() throws Exception {
        Host.launch();
        FAddCar screen = Host.next();
        // Each row holds the name, phone, login, password and code, then the expected toast. Rows
        // 2 to 4 also blank the field after the one under test, which shows that only the first
        // empty field is named.
        String[][] cases = {
                {"", "1", "l", "p", "c", "Незаполнено название автомобиля."},
                {"n", "", "", "p", "c", "Незаполнен телефон."},
                {"n", "1", "", "", "c", "Незаполнен логин."},
                {"n", "1", "l", "", "", "Незаполнен пароль."},
                {"n", "1", "l", "p", "", "Незаполнен СКод."}};
        for (String[] c : cases) {
            // Toasts from the previous case are cleared, so showedToast sees only this save's
            // messages.
            ShadowToast.reset();
            fillCar(screen, c[0], c[1], c[2], c[3], c[4]);
            assertTrue(c[5], ShadowToast.showedToast(c[5]));
            // Every refused save also shows the general input-error toast.
            assertTrue(ShadowToast.showedToast("Ошибка вводимых данных."));
        }
        assertFalse(screen.isFinishing());
        // After all five refused saves no car row exists, so GetActiveOwner gives null.
        assertNull(ActivityBundlesManager.getInstance().getDBW().GetActiveOwner());
    }
}
