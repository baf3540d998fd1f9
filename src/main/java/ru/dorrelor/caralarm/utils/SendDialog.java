/*
 * Builds the app's confirmation and choice dialogs and carries out the chosen action: sending a
 * command text to the active car's phone, calling that phone or another number, opening an email
 * chooser, or posting an exit or clear-base message to a handler. Every method is static and reads
 * the current activity, car phone, car name and handlers from the ActivityBundlesManager singleton
 * when it runs. Each yes/no dialog shares one listener between both buttons; the listener acts
 * only when Math.abs of the button code is 1 and dismisses the dialog either way. The relay picker
 * passes a command type on to createAlertDialog, which looks up the text in getMessageSMS.
 */
package ru.dorrelor.caralarm.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.logging.Level;

import ru.dorrelor.caralarm.R;

/**
 * Holds no fields, so every call works from whatever ActivityBundlesManager reports at that moment
 * rather than from state kept here.
 */
public class SendDialog {
    /**
     * Sends a single text with no sent or delivery intents, so the caller never learns the
     * outcome. Any exception is logged as a warning and told to the user.
     */
    private static void sendSMSCommand(String phoneNo, String MessageSMS) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, MessageSMS, null, null);
        } catch (Exception ex) {
            ErrLogger.getLog().log(Level.WARNING, "Error in SendSMS in func sendSMSCommand " + ex.getMessage());
            Toast.makeText(ActivityBundlesManager.getInstance().getContext(), "Смс не отправлено.", Toast.LENGTH_LONG).show();
        }
    }

    private static void callPager() {
        // The number is read when this runs, which is inside the click handler, so the call goes
        // to whichever car is active when Yes is pressed.
        final String phone = "tel:" + ActivityBundlesManager.getInstance().getActiveCarPhone();
        try {
            // Использование поведение Action: Намерение Call с константой URI «tel», чтобы сделать звонок телефона.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(phone));
            ActivityBundlesManager.getInstance().getActivityMSPGSM().startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            ErrLogger.getLog().log(Level.WARNING, "Error in SendSMS in func callPager " + activityException.getMessage());
        }
    }

    /**
     * Works like callPager but with a number given by the caller; "tel:" is prefixed to it
     * unchanged, so "12345" becomes "tel:12345".
     */
    public static void callOtherPhone(String phonenum) {
        final String phone = "tel:" + phonenum;
        try {
            // Использование поведение Action: Намерение Call с константой URI «tel», чтобы сделать звонок телефона.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(phone));
            ActivityBundlesManager.getInstance().getActivityMSPGSM().startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            ErrLogger.getLog().log(Level.WARNING, "Error in SendSMS in func callPager " + activityException.getMessage());
        }
    }

    /**
     * Prefills the address in the To field and shows a chooser of apps registered for the
     * message/rfc822 type; no exception is caught, so a failure in startActivity propagates to the
     * caller.
     */
    public static void sendOtherEmail(String emailadress) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailadress});
        email.setType("message/rfc822");
        ActivityBundlesManager.getInstance().getActivityMSPGSM().startActivity(Intent.createChooser(email, "Choose an Email client"));
    }

    /**
     * Asks for confirmation before sending the command text for smsType to the active car. The
     * phone and text are captured when the dialog is built, so Yes sends to the car that was
     * active then, even if the selection changes while the dialog stays open.
     */
    public static void createAlertDialog(final int smsType) {
        final Context context = ActivityBundlesManager.getInstance().getActivityMSPGSM();
        final String phone = ActivityBundlesManager.getInstance().getActiveCarPhone();
        final String smsMessage = getMessageSMS(smsType);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                // The positive button reports -1 and the negative -2, so Math.abs gives 1 for Yes
                // and 2 for No; only 1 sends, and any other code falls straight through to
                // dismiss.
                switch (Math.abs(x)) {
                    case 1:
                        sendSMSCommand(phone, smsMessage);
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Команда автомобилю - " + ActivityBundlesManager.getInstance().getActiveCarName() + "!";
        // getMessageSMS is called a second time for the shown text; both calls run now, at build
        // time, so the text shown and the text sent are the same.
        String sms = "Подтвердите отправку смс: \n" + getMessageSMS(smsType);
        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.sms).
                        setPositiveButton("Да", mLister)
                .setNegativeButton("Нет", mLister).create();
        dlg.show();
    }

    /**
     * Same confirmation flow as createAlertDialog, but for a command text supplied by the caller,
     * which is shown and sent unchanged.
     */
    public static void createAlertDialogSMS(String smsCom) {
        final Context context = ActivityBundlesManager.getInstance().getActivityMSPGSM();
        final String phone = ActivityBundlesManager.getInstance().getActiveCarPhone();
        final String smsMessage = smsCom;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                // As in the other yes/no dialogs, Math.abs turns Yes (-1) into 1, so only Yes
                // sends the captured text.
                switch (Math.abs(x)) {
                    case 1:
                        sendSMSCommand(phone, smsMessage);
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Команда автомобилю - " + ActivityBundlesManager.getInstance().getActiveCarName() + "!";
        String sms = "Подтвердите отправку смс: \n" + smsCom;
        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.sms).
                        setPositiveButton("Да", mLister)
                .setNegativeButton("Нет", mLister).create();
        dlg.show();
    }

    /**
     * Lists three relays; picking one opens the send confirmation for that relay's command rather
     * than sending at once.
     */
    public static void createAlertDialogRele() {
        final Context context = ActivityBundlesManager.getInstance().getActivityMSPGSM();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] domens = new String[]{"Rele 1", "Rele 2", "Rele 3"};
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                // With setItems the listener receives the item index, not a button code, so x is 0
                // to 2 here; for example, index 2 ("Rele 3") maps to type 10, which getMessageSMS
                // turns into "REL3 IMPULS", since the relay types are 5, 6 and 10 rather than
                // consecutive numbers.
                switch (Math.abs(x)) {
                    case 0:
                        createAlertDialog(5);
                        break;
                    case 1:
                        createAlertDialog(6);
                        break;
                    case 2:
                        createAlertDialog(10);
                        break;
                }
                dialog.dismiss();
            }
        };
        Dialog dlg = builder.setTitle("Выбор реле :")
                .setItems(domens, mLister).create();
        dlg.show();
    }

    /**
     * Maps a command type from 1 to 11 to its SMS text; any other value leaves res as the initial
     * empty string.
     */
    public static String getMessageSMS(int smsType) {
        String res = "";
        switch (smsType) {
            case 1:
                res = "MOTOR ON";
                break;
            case 2:
                res = "MOTOR OFF";
                break;
            case 3:
                // Types 3 and 4 prefix the active car's code, read at call time; with a code of
                // 1234, type 3 gives "1234 VALET" and type 4 gives "1234 INIT".
                res = String.format("%s VALET", ActivityBundlesManager.getInstance().getActiveCarCCod());
                break;
            case 4:
                res = String.format("%s INIT", ActivityBundlesManager.getInstance().getActiveCarCCod());
                break;
            case 5:
                res = "REL1 IMPULS";
                break;
            case 6:
                res = "REL2 IMPULS";
                break;
            case 7:
                res = "BLOCK MTR";
                break;
            case 8:
                res = "TURBO ON";
                break;
            case 9:
                res = "TURBO OFF";
                break;
            case 10:
                res = "REL3 IMPULS";
                break;
            case 11:
                res = "REL4 IMPULS";
                break;
        }
        return res;
    }

    /**
     * Confirms switching to the voice menu; Yes places a call to the active car's phone through
     * callPager instead of sending a text.
     */
    public static void createAlertDialogPhone() {
        final Context context = ActivityBundlesManager.getInstance().getActivityMSPGSM();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener lister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                // Math.abs maps Yes (-1) to 1, so only Yes starts the call; No just dismisses.
                switch (Math.abs(x)) {
                    case 1:
                        callPager();
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Команда автомобилю - " + ActivityBundlesManager.getInstance().getActiveCarName() + "!";
        String sms = "Подтвердите переход в режим\n\"Голосовое меню\".";

        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.sms).
                        setPositiveButton("Да", lister)
                .setNegativeButton("Нет", lister).create();
        dlg.show();
    }

    /**
     * Exit confirmation shown on the caller's context; Yes only posts EXIT_APP to the connect
     * handler, which is left to perform the shutdown.
     */
    public static void createExitDialogAddCar(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                switch (Math.abs(x)) {
                    case 1:
                        ConnectHandler connectHandler = ActivityBundlesManager.getInstance().getConnectHandler();
                        // Message.obtain takes a pooled message targeted at the handler, and
                        // sendMessage queues it, so the exit runs later on the handler's looper,
                        // after this click has returned and the dialog is dismissed.
                        Message a_message = Message.obtain(connectHandler, ConnectHandler.EXIT_APP, null);
                        connectHandler.sendMessage(a_message);
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Завершение работы!";
        String sms = "Вы действительно хотите выйти из приложения?";
        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.ic_exit).
                        setPositiveButton("Да", mLister)
                .setNegativeButton("Нет", mLister).create();
        dlg.show();
    }

    /**
     * Same exit flow as createExitDialogAddCar, but the dialog is attached to the activity
     * returned by getActivityMSPGSM.
     */
    public static void createExitDialog() {
        final Context context = ActivityBundlesManager.getInstance().getActivityMSPGSM();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                switch (Math.abs(x)) {
                    case 1:
                        ConnectHandler connectHandler = ActivityBundlesManager.getInstance().getConnectHandler();
                        Message a_message = Message.obtain(connectHandler, ConnectHandler.EXIT_APP, null);
                        connectHandler.sendMessage(a_message);
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Завершение работы!";
        String sms = "Вы действительно хотите выйти из приложения?";
        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.ic_exit).
                        setPositiveButton("Да", mLister)
                .setNegativeButton("Нет", mLister).create();
        dlg.show();
    }

    /**
     * Same exit flow again, this time using the context returned by the static
     * ActivityBundlesManager.getActivity().
     */
    public static void createExitDialogMain() {
        ActivityBundlesManager.getInstance();
        Context context = ActivityBundlesManager.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //слушатель
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                switch (Math.abs(x)) {
                    case 1:
                        ConnectHandler connectHandler = ActivityBundlesManager.getInstance().getConnectHandler();
                        Message a_message = Message.obtain(connectHandler, ConnectHandler.EXIT_APP, null);
                        connectHandler.sendMessage(a_message);
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Завершение работы!";
        String sms = "Вы действительно хотите выйти из приложения?";
        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.ic_exit).
                        setPositiveButton("Да", mLister)
                .setNegativeButton("Нет", mLister).create();
        dlg.show();
    }

    /**
     * Confirms clearing stored data; Yes only posts CLEARBASE_APP, and the deletion itself happens
     * wherever that handler processes the message.
     */
    public static void createClearBaseDialog() {
        ActivityBundlesManager.getInstance();
        Context context = ActivityBundlesManager.getInstance().getActivityMSPGSM();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener mLister = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int x) {
                // Math.abs maps Yes (-1) to 1; No (2) posts nothing, so the data is cleared only
                // after an explicit Yes.
                switch (Math.abs(x)) {
                    case 1:

                        // Clearing the base goes to the DorrelorPGSMHandler with code 5806, not to
                        // the connect handler used by the exit dialogs.
                        DorrelorPGSMHandler connectHandler = ActivityBundlesManager.getInstance().getMspgsmhandler();
                        Message a_message = Message.obtain(connectHandler, DorrelorPGSMHandler.CLEARBASE_APP, null);
                        connectHandler.sendMessage(a_message);
                        break;
                }
                dialog.dismiss();
            }
        };
        String title = "Очистка базы.";
        String sms = "Поддтвердите команду очистки базы. " +
                "Будут удалены все данные, кроме регистрационных данных автомобилей.";
        Dialog dlg = builder.setTitle(title)
                .setMessage(sms).setIcon(R.drawable.ic_clearbase).
                        setPositiveButton("Да", mLister)
                .setNegativeButton("Нет", mLister).create();
        dlg.show();
    }

}
