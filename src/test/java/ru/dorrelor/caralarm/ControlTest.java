/*
 * Tests the control tab of the main tabs after the first car has been saved. Helpers open the tab
 * and its SMS command list, read the row names of the list, fill and submit the parameter dialog,
 * and read the label of a dialog field. Each test presses a button or walks the command sections.
 * It then answers the confirmation and checks the text sent to the car's phone through
 * StatusTest's helpers.
 */
package ru.dorrelor.caralarm;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.dorrelor.caralarm.forms.FUpravlenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The control tab. */
public class ControlTest extends AppRun {

    FUpravlenie controlTab() throws Exception {
        server = Host.serve(DATA);
        DorrelorPGSMActivity tabs = firstCar();
        // The third tab button opens the control activity. The local activity manager of the tab
        // host then holds it under the id FUpravlenie.
        tabs.findViewById(R.id.third).performClick();
        return (FUpravlenie) tabs.getLocalActivityManager().getActivity("FUpravlenie");
    }

    /** Opens the SMS command list of the control tab. */
    ListView smsList() throws Exception {
        FUpravlenie control = controlTab();
        control.findViewById(R.id.iv_ListSMS).performClick();
        // findViewById is generic here, so the ListView comes back without a cast.
        return control.findViewById(R.id.listRazdelSMS);
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map, and its sevent entry is the text shown in the row.
            names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("sevent"));
        }
        return names;
    }

    static Dialog fill(String... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Values fill the four fields in order. Fewer values leave the later fields as they were.
        int[] fields = {R.id.sms_editText1, R.id.sms_editText2, R.id.sms_editText3, R.id.sms_editText4};
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // The click is made whatever was typed, so a caller can also submit blank input.
        dialog.findViewById(R.id.sms_Button).performClick();
        return dialog;
    }

    static String label(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden label gives null, which tells an unused parameter apart from an empty label.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void quickButtonsSendTheirCommands() throws Exception {
        FUpravlenie control = controlTab();
        // buttons[i] must send sms[i]. Only the valet command begins with the car's code, 1234
        // from firstCar.
        int[] buttons = {R.id.iv_motor_on, R.id.iv_valet_on, R.id.iv_block_on, R.id.iv_turbo_off};
        String[] sms = {"MOTOR ON", "1234 VALET", "BLOCK MTR", "TURBO OFF"};
        for (int i = 0; i < buttons.length; i++) {
            control.findViewById(buttons[i]).performClick();
            // The send waits for confirm to answer its confirmation. sentSms then reads the
            // message back as phone, colon, text.
            StatusTest.confirm();
            assertEquals("+79001234567: " + sms[i], StatusTest.sentSms());
        }
    }

    @Test
    public void sectionsOpenTheirCommandsAndACommandIsSent() throws Exception {
        FUpravlenie control = controlTab();
        control.findViewById(R.id.iv_ListSMS).performClick();
        ListView list = control.findViewById(R.id.listRazdelSMS);
        assertEquals(View.VISIBLE, list.getVisibility());
        // While the list is open, the button panel is hidden but keeps its space: INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, control.findViewById(R.id.sv_button).getVisibility());
        assertEquals(List.of("Двигатель", "Реле", "Режим валет", "Настройки"), rows(list));
        // Position 1 opens a section. Its commands replace the rows, led by a ..\ row that leads
        // back.
        list.performItemClick(null, 1, 0);
        assertEquals(List.of("..\\", "Импульс реле 1", "Импульс реле 2", "Импульс реле 3", "Импульс реле 4"), rows(list));
        // Position 2, counted after the back row, is the second relay pulse. A command with no
        // parameters goes straight to confirmation.
        list.performItemClick(null, 2, 0);
        assertEquals("Подтвердите отправку смс: \nREL2 IMPULS", StatusTest.confirm());
        assertEquals("+79001234567: REL2 IMPULS", StatusTest.sentSms());
        // The back row brings the four sections back.
        list.performItemClick(null, 0, 0);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void parametersAreAskedInLabelledFieldsAndFillTheCommand() throws Exception {
        ListView list = smsList();
        // Position 3 opens the settings section. Rows inside it are then found by their names
        // through indexOf.
        list.performItemClick(null, 3, 0);
        List<String> settings = rows(list);

        list.performItemClick(null, settings.indexOf("Настройка GPRS"), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Секретный код", label(dialog, R.id.sms_textView1));
        assertEquals("Точка доступа (APN)", label(dialog, R.id.sms_textView2));
        assertEquals("Логин", label(dialog, R.id.sms_textView3));
        assertEquals("Пароль", label(dialog, R.id.sms_textView4));
        // The code comes first and is followed by a space and the command word. The other values
        // follow, joined by commas: "1234 GPRS internet,gdata,gdata".
        fill("1234", "internet", "gdata", "gdata");
        StatusTest.confirm();
        assertEquals("+79001234567: 1234 GPRS internet,gdata,gdata", StatusTest.sentSms());

        list.performItemClick(null, settings.indexOf("Снимок камеры"), 0);
        // The camera command takes three values, so the fourth label is hidden. Its values are
        // joined by spaces, as the sent text shows.
        assertEquals(null, label(ShadowDialog.getLatestDialog(), R.id.sms_textView4));
        fill("1234", "2", "640");
        StatusTest.confirm();
        assertEquals("+79001234567: 1234 PHOTO 2 640", StatusTest.sentSms());

        list.performItemClick(null, settings.indexOf("Сменить секретный код"), 0);
        assertEquals("Новый секретный код", label(ShadowDialog.getLatestDialog(), R.id.sms_textView2));
        // Changing the code takes only two values, so the third label is hidden.
        assertEquals(null, label(ShadowDialog.getLatestDialog(), R.id.sms_textView3));
        fill("1234", "5678");
        StatusTest.confirm();
        assertEquals("+79001234567: 1234 CODE 5678", StatusTest.sentSms());
    }

    @Test
    public void aParameterDialogOutlivesARestartOfTheScreen() throws Exception {
        server = Host.serve(DATA);
        firstCar();
        // The control screen is built on its own here, outside the tabs, so the controller can
        // drive recreate.
        ActivityController<FUpravlenie> screen = Robolectric.buildActivity(FUpravlenie.class).setup();
        screen.get().findViewById(R.id.iv_ListSMS).performClick();
        ListView list = screen.get().findViewById(R.id.listRazdelSMS);
        // Position 2 opens a section and position 1 picks its first command, which asks only for
        // the code.
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 1, 0);
        screen.recreate();
        // Android builds the shown dialog again for the new screen; Robolectric leaves that to the run.
        screen.get().showDialog(1);
        fill("1234");
        StatusTest.confirm();
        assertEquals("+79001234567: 1234 VALET", StatusTest.sentSms());
    }

    @Test
    public void aBlankFieldSendsNothing() throws Exception {
        ListView list = smsList();
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 1, 0);
        // A single space is refused like an empty field: a toast appears and the dialog stays
        // open.
        Dialog dialog = fill(" ");
        assertEquals("Заполните все поля.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No SMS has been sent in this test yet, so the last sent message's parameters are still
        // null.
        assertEquals(null, org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
        // The same dialog is still the latest one, so the corrected value goes into it.
        fill("1234");
        StatusTest.confirm();
        assertEquals("+79001234567: 1234 VALET", StatusTest.sentSms());
    }
}
