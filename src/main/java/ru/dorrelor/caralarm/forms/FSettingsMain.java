/*
 * Runs the settings screen: several full-screen LinearLayout pages share one layout, and only one
 * is shown at a time by toggling visibility. It manages car records through DBWork (add, edit,
 * delete, choose the active car), a password pair stored through Authorized, and an embedded
 * WebView for outside pages. onCreate binds every view and registers the activity as the single
 * click listener, and onClick dispatches on view identity to page switches or data actions.
 * RecreateList rebuilds the car list from the database on start, on resume and after every change.
 * The shared state idcar holds the car being edited or chosen, and changepage tells the WebView
 * back button which page to return to.
 */
package ru.dorrelor.caralarm.forms;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;
import ru.dorrelor.caralarm.utils.Authorized;
import ru.dorrelor.caralarm.utils.DorrelorPGSMHandler;
import ru.dorrelor.caralarm.utils.SendDialog;

/**
 * One activity hosts every settings page; the pages differ only in which LinearLayout
 * changeLinearLayout makes visible.
 */
public class FSettingsMain extends FragmentActivity implements View.OnClickListener {
    private Resources res;
    private DBWork DBW;
    private LinearLayout ll_settings;
    private LinearLayout ll_caronline;
    private LinearLayout ll_add_newcar;
    private LinearLayout ll_upd_car;
    private LinearLayout ll_info_about;
    private LinearLayout ll_con_button;
    private LinearLayout ll_mspoa_about;

    // Активный автомобиль
    private static final String ICONACTIVECAR = "iactivecar";
    private static final String NAMEACTIVECAR = "nameactivecar";
    private static final String IDACTIVECAR = "idactivecar";
    private ListView ListAllCar;
    /**
     * Parallel arrays from GetAllActiveCar: [0] holds drawable names, [1] car names and [2] ids,
     * with one index per car.
     */
    private String[][] activeCarData; // Результат с базы данных - Zapros
    private String[] iconActivecar; // Активные автомобили. Массив
    private String[] nameActivecar; // Название автомобиля. Массив
    private String[] idActivecar; // ИД автомобиля. Массив
    /**
     * Backing data for ListAllCar, one map per car; a list position equals the index into the
     * parallel arrays.
     */
    private ArrayList<HashMap<String, Object>> ActivecarIcon;

    // Стартовая страница настроект
    private ImageButton iv_settings;
    private ImageButton iv_support;
    private ImageButton iv_about;

    // Кнопка очистки таблицы
    private ImageButton iv_clearbase;

    // Кнопка возврата на стартовую страницу
    private ImageView b_settings_back_left;
    private ImageView b_settings_back_right;

    // Страница установки МС.ПОА
    private ImageView iv_mspoa_left;
    private EditText et_spoa1;
    private EditText et_spoa2;
    private Button b_spoaSave;
    private Button b_spoaDelete;

    // Страница обратной связи
    private ImageButton iv_about_site_ms;
    private ImageButton iv_about_site_co;
    private ImageButton iv_about_forum;
    private ImageButton iv_about_web;
    private WebView wv; // Веб окно

    // Страница О МИТС
    private ImageView b_about_left;

    // Страница с веб окном и кнопкой возврата
    private ImageView b_con_left;

    // Страница добавления автомобиля
    private EditText letName;
    private EditText letPhone;
    private EditText letLogin;
    private EditText letPass;
    private EditText letCKod;
    private CheckBox carFilter;
    private EditText letDefPass;
    private Button bSave;
    /**
     * Checkbox state of the add page, turned into 1 or 0 before it is written to the database.
     */
    private Boolean isfilter = Boolean.valueOf(true);
    private Integer intfilter = 1;

    // Страница изменения автомобиля
    private ArrayList<String> carInfo = new ArrayList<String>();
    private EditText letUpdName;
    private EditText letUpdPhone;
    private EditText letUpdLogin;
    private EditText letUpdPass;
    private EditText letUpdCKod;
    private CheckBox carUpdFilter;
    private EditText letUpdDefPass;
    private Button bUpdate;
    private Button bDelete;
    /**
     * Id of the car the edit page works on; it starts as the active car id and is replaced
     * whenever a list row is clicked, and SelectCar, updateCar and deleteCar all use it.
     */
    private String idcar;
    private Boolean isupdfilter = Boolean.valueOf(true);
    private Integer intupdfilter = 1;

    // Страница с кнопкой возврата к экрану выбора авто
    private ImageView b_addcar_left;
    private ImageView b_updcar_left;

    /**
     * Return target for b_con_left: 0 goes back to the settings page (1), 1 goes back to the about
     * page (2); any other value makes that button do nothing.
     */
    private Integer changepage = 0;

    /**
     * Метод создания активити
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_settings_main);

        // Created before any view work because the explicit onStart() call below already queries
        // the database through it.
        DBW = new DBWork(this);
        // Ресурсы из файла resourses
        res = getResources();

        // Линейные лэйьауты
        ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
        ll_caronline = (LinearLayout) findViewById(R.id.ll_caronline);
        ll_add_newcar = (LinearLayout) findViewById(R.id.ll_add_newcar);
        ll_upd_car = (LinearLayout) findViewById(R.id.ll_upd_car);
        ll_info_about = (LinearLayout) findViewById(R.id.ll_info_about);
        ll_mspoa_about = (LinearLayout) findViewById(R.id.ll_mspoa_about);

        /**
         * Лэйаут "Параметры"
         */
        iv_mspoa_left = (ImageView) findViewById(R.id.iv_mspoa_left);
        et_spoa1 = (EditText) findViewById(R.id.et_spoa1);
        et_spoa2 = (EditText) findViewById(R.id.et_spoa2);
        b_spoaSave = (Button) findViewById(R.id.b_spoaSave);
        b_spoaDelete = (Button) findViewById(R.id.b_spoaDelete);

        iv_mspoa_left.setOnClickListener(this);
        b_spoaSave.setOnClickListener(this);
        b_spoaDelete.setOnClickListener(this);

        /**
         * Стартовая страница настроек
         */
        b_settings_back_left = (ImageView) findViewById(R.id.b_settings_back_left);
        b_settings_back_right = (ImageView) findViewById(R.id.b_settings_back_right);
        iv_settings = (ImageButton) findViewById(R.id.iv_settings);
        iv_support = (ImageButton) findViewById(R.id.iv_support);
        iv_about = (ImageButton) findViewById(R.id.iv_about);
        iv_clearbase = (ImageButton) findViewById(R.id.iv_clearbase);

        b_settings_back_left.setOnClickListener(this);
        b_settings_back_right.setOnClickListener(this);
        iv_settings.setOnClickListener(this);
        iv_support.setOnClickListener(this);
        iv_about.setOnClickListener(this);
        iv_clearbase.setOnClickListener(this);

        /**
         * Лэйаут сведения О МИТС
         */
        b_about_left = (ImageView) findViewById(R.id.b_about_left);
        iv_about_site_ms = (ImageButton) findViewById(R.id.iv_about_site_ms);
        iv_about_site_co = (ImageButton) findViewById(R.id.iv_about_site_co);
        iv_about_forum = (ImageButton) findViewById(R.id.iv_about_forum);
        iv_about_web = (ImageButton) findViewById(R.id.iv_about_web);

        b_about_left.setOnClickListener(this);
        iv_about_site_ms.setOnClickListener(this);
        iv_about_site_co.setOnClickListener(this);
        iv_about_forum.setOnClickListener(this);
        iv_about_web.setOnClickListener(this);

        /**
         * Лэйаут ВебВью
         */
        ll_con_button = (LinearLayout) findViewById(R.id.ll_con_button);
        b_con_left = (ImageView) findViewById(R.id.b_con_left);

        b_con_left.setOnClickListener(this);

        wv = (WebView) findViewById(R.id.wv_caronline);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setPluginsEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true); // Включаем масштабирование
        wv.getSettings().setUseWideViewPort(true);

        // Задаем свой клиент (for shouldOverrideUrlLoading)
        wv.setWebViewClient(new CarOnlineWebViewClient());

        /**
         * Лэйаут для добавления нового автомобиля
         */
        b_addcar_left = (ImageView) findViewById(R.id.b_addcar_left);
        bSave = (Button) findViewById(R.id.fAddCarSave); //Сохранить авто
        b_addcar_left = (ImageView) findViewById(R.id.b_addcar_left); // Назад >
        letName = (EditText) findViewById(R.id.letName);
        letPhone = (EditText) findViewById(R.id.letPhone);
        letLogin = (EditText) findViewById(R.id.letLogin);
        letPass = (EditText) findViewById(R.id.letPass);
        letCKod = (EditText) findViewById(R.id.letCKod);
        carFilter = (CheckBox) findViewById(R.id.carFilter); // Галочка Активности
        letDefPass = (EditText) findViewById(R.id.letDefPass);

        b_addcar_left.setOnClickListener(this);
        bSave.setOnClickListener(this);
        carFilter.setOnClickListener(this);

        /**
         * Лэйаут для редактирования выбранного автомобиля
         */
        bUpdate = (Button) findViewById(R.id.fUpdCarSave); // Сохранить выбранный автомобиль
        bDelete = (Button) findViewById(R.id.fDelCarSave); // Удалить выбранный автомобиль
        b_updcar_left = (ImageView) findViewById(R.id.b_updcar_left); // Кнопка Назад
        letUpdName = (EditText) findViewById(R.id.letUpdName); // Имя
        letUpdPhone = (EditText) findViewById(R.id.letUpdPhone); // Телефон
        letUpdLogin = (EditText) findViewById(R.id.letUpdLogin); // Логин
        letUpdPass = (EditText) findViewById(R.id.letUpdPass); // Пароль
        letUpdCKod = (EditText) findViewById(R.id.letUpdCKod); // Секретный код
        carUpdFilter = (CheckBox) findViewById(R.id.carUpdFilter); // Галочка Активности
        letUpdDefPass = (EditText) findViewById(R.id.letUpdDefPass); // Пароль для программы Control

        bUpdate.setOnClickListener(this);
        bDelete.setOnClickListener(this);
        b_updcar_left.setOnClickListener(this);
        carFilter.setOnClickListener(this);

        /**
         * Лэйаут для списка всех автомобилей
         */
        idcar = ActivityBundlesManager.getInstance().getActiveCarId();
        ListAllCar = (ListView) findViewById(R.id.lv_ListAllCar);
        // Calling onStart() here fills the list during onCreate; the framework then calls onStart
        // and onResume itself, so the list is rebuilt again right after.
        onStart();
        // Forwards row clicks to onListItemClick, passing the ListView field rather than the
        // parent argument.
        ListAllCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(ListAllCar, view, position, id);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as consumed so the system does not close the activity; the exit dialog
        // handles leaving instead.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                SendDialog.createExitDialog();
                break;
            }
            default: {
                consumed = super.onKeyDown(keyCode, event);
            }
        }
        return consumed;
    }

    /**
     * Устанавливаем изображение на кнопку кабинета
     */
    public void buttonImage(Integer img) {
        switch (img) {
            case 1:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_web_caronline));
                break;
            case 2:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_forum_caronline));
                break;
            case 3:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_forum_caronline));
                break;
            case 4:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_law_ms));
                break;
            case 5:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_support_caronline));
                break;
            case 6:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_site_ms));
                break;
            case 7:
                ll_con_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_back_site_co));
                break;
        }
    }

    /**
     * Смена линейных лэйаутов
     */
    public void changeLinearLayout(Integer ll) {
        ll_settings.setVisibility(View.INVISIBLE);
        ll_caronline.setVisibility(View.INVISIBLE);
        ll_add_newcar.setVisibility(View.INVISIBLE);
        ll_upd_car.setVisibility(View.INVISIBLE);
        ll_info_about.setVisibility(View.INVISIBLE);
        ll_mspoa_about.setVisibility(View.INVISIBLE);

        switch (ll) {
            case 1: // Стартовая страница - Параметры
                ll_settings.setVisibility(View.VISIBLE);
                break;
            case 2: // Страница О МИТС
                ll_info_about.setVisibility(View.VISIBLE);
                break;
            case 3: // Страница кабинета
                ll_caronline.setVisibility(View.VISIBLE);
                break;
            case 4: // Страница добавления авто
                ll_add_newcar.setVisibility(View.VISIBLE);
                break;
            case 5: // Страница обновления данных авто
                ll_upd_car.setVisibility(View.VISIBLE);
                break;
            case 6: // Страница установки МС.ПОА
                ll_mspoa_about.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Функция добавления нового автомобиля
     */
    private void saveAddCar() {
        Boolean flag = false;
        isfilter = carFilter.isChecked();
        if (isfilter) {
            intfilter = 1;
        } else {
            intfilter = 0;
        }

        // The first empty field stops the chain, e.g. name "A" with an empty phone gives
        // "Незаполнен телефон.", then flag stays false and the generic error toast below also
        // shows.
        if (letName.getText().toString().length()>0) {
            if (letPhone.getText().toString().length()>0) {
                if (letLogin.getText().toString().length()>0) {
                    if (letPass.getText().toString().length()>0) {
                        if (letCKod.getText().toString().length()>0) {
                            flag = DBW.AddNewCar(letName.getText().toString(), letPhone.getText().toString(),
                                    letLogin.getText().toString(), letPass.getText().toString(),
                                    letDefPass.getText().toString(), letCKod.getText().toString(), intfilter);
                        } else {
                            Toast.makeText(this, "Незаполнен СКод.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Незаполнен пароль.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Незаполнен логин.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Незаполнен телефон.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Незаполнено название автомобиля.", Toast.LENGTH_SHORT).show();
        }
        if (flag) {
            // Runs only after a successful insert, before the view returns to the settings page.
            DBW.updateAllCarKey();
            changepage = 0;
            this.changeLinearLayout(1); // ll_settings
        } else {
            Toast.makeText(this, "Ошибка вводимых данных.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Заполняем поля информации по автомобилю
     */
    private void SelectCar() {
        carInfo = DBW.GetSelectCar(idcar);
        intupdfilter = Integer.valueOf(carInfo.get(7).toString());
        // The Integer is unboxed for this comparison, so it checks the value: "1" gives a checked
        // box and any other number an unchecked one.
        if (intupdfilter == 1) {
            isupdfilter = true;
        } else {
            isupdfilter = false;
        }
        letUpdName.setText(carInfo.get(0));
        letUpdPhone.setText(carInfo.get(3));
        letUpdLogin.setText(carInfo.get(4));
        letUpdPass.setText(carInfo.get(5));
        letUpdCKod.setText(carInfo.get(6));
        letUpdDefPass.setText(carInfo.get(8));
        carUpdFilter.setChecked(isupdfilter);
    }

    /**
     * Фунуция обновления автомобиля :)
     */
    private void updateCar() {
        Boolean flag = false;
        isupdfilter = carUpdFilter.isChecked();
        if (isupdfilter) {
            intupdfilter = 1;
        } else {
            intupdfilter = 0;
        }
        if (letUpdName.getText().toString().length()>0) {
            if (letUpdPhone.getText().toString().length()>0) {
                if (letUpdLogin.getText().toString().length()>0) {
                    if (letUpdPass.getText().toString().length()>0) {
                        if (letUpdCKod.getText().toString().length()>0) {
                            flag = DBW.UpdCar(idcar, letUpdName.getText().toString(), letUpdPhone.getText().toString(),
                                    letUpdLogin.getText().toString(), letUpdPass.getText().toString(),
                                    letUpdDefPass.getText().toString(), letUpdCKod.getText().toString(), intupdfilter);
                        } else {
                            Toast.makeText(this, "Незаполнен СКод.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Незаполнен пароль.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Незаполнен логин.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Незаполнен телефон.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Незаполнено название автомобиля.", Toast.LENGTH_SHORT).show();
        }
        if (flag) {
            // After a successful write the form is reloaded from the database, so it shows exactly
            // what was stored.
            this.SelectCar();
        } else {
            Toast.makeText(this, "Ошибка обновления данных.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Функция удаления автомобиля :(
     */
    private void deleteCar() {
        if (DBW.DelCar(idcar)) {
            changepage = 0;
            this.changeLinearLayout(1); // ll_settings
        } else {
            Toast.makeText(this, "Ошибка удаления данных.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Функция клика для всех кнок :)))
     */
    @Override
    public void onClick(View v) {
        /**
         * Стартовая страница настроек
         */
        if (v==b_settings_back_left) {
            changepage = 0;
            SelectCar();
            this.changeLinearLayout(5); // ll_upd_caar
        }

        // Opens the empty add page; fields keep whatever text was last typed there.
        if (v==b_settings_back_right) {
            changepage = 0;
            this.changeLinearLayout(4); // ll_add_caar
        }

        // Opens the password page (page 6).
        if (v== iv_settings) {
            changepage = 0;
            changeLinearLayout(6);
        }

        /**
         * Параметры МС.ПОА
         */
        if (v== iv_mspoa_left){
            changepage = 0;
            changeLinearLayout(1);
        }

        if (v== b_spoaSave) {
            // Both entries are trimmed before comparing, e.g. "1234 " and "1234" match and "1234"
            // is stored; two empty fields also match and store an empty string.
            if (et_spoa1.getText().toString().trim().equals(et_spoa2.getText().toString().trim())){
                Authorized.setAPOA(et_spoa1.getText().toString().trim());
                //Прячем клавиатуру
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Any view's window token identifies this activity's window, so hiding through
                // et_spoa2 closes the keyboard whichever field had focus.
                imm.hideSoftInputFromWindow(et_spoa2.getApplicationWindowToken(), 0);
                changepage = 0;
                this.changeLinearLayout(1); // ll_settings
            } else {
                Toast.makeText(this, "Введенные пароли не совпадают!", Toast.LENGTH_SHORT).show();
            }
        }

        if (v== b_spoaDelete) {
            // Deletes the stored value at once, without a confirmation step, and returns to the
            // settings page.
            DBW.delPOA();

            //Прячем клавиатуру
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_spoa2.getApplicationWindowToken(), 0);
            changepage = 0;
            this.changeLinearLayout(1); // ll_settings
        }

        if (v== iv_support) {
            // The address comes from the button's tag, so the layout must set a tag; a null tag
            // makes toString throw NullPointerException.
            SendDialog.sendOtherEmail(iv_support.getTag().toString().trim());
        }

        if (v== iv_about) {
            // Sets 1 so that web pages opened from the about page lead back to it through
            // b_con_left.
            changepage = 1;
            this.changeLinearLayout(2); // ll_about
        }

        if (v== iv_clearbase) {
            SendDialog.createClearBaseDialog();
        }

        // The two checks are separate ifs, but changepage holds only one value at a time, so at
        // most one page switch happens.
        if (v== b_con_left) {
            if (changepage == 0){
                changeLinearLayout(1); // ll_settings
            }
            if (changepage == 1) {
                this.changeLinearLayout(2); // ll_about
            }
        }

        /**
         * Страница добавления нового ТС
         */
        if (v== b_addcar_left) {
            changepage = 0;
            this.changeLinearLayout(1); // ll_settings
        }

        // The list is rebuilt even when saving failed; a successful insert appears in it
        // immediately.
        if (v== bSave) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(letCKod.getApplicationWindowToken(), 0);
            this.saveAddCar();
            RecreateList();
        }

        /**
         * Страница изменения выбранного ТС
         */
        if (v==b_updcar_left) {
            changepage = 0;
            this.changeLinearLayout(1); // ll_settings
        }

        // The keyboard is hidden through the add page's field, which works because all pages share
        // one window token.
        if (v== bUpdate) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(letCKod.getApplicationWindowToken(), 0);
            this.updateCar();
            RecreateList();
        }

        if (v== bDelete) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(letCKod.getApplicationWindowToken(), 0);
            // The list is refreshed after deletion so the removed car disappears from it.
            this.deleteCar();
            RecreateList();
        }

        /**
         * Страница сведений ОБ МИТС
         */
        if (v== b_about_left) {
            changepage = 0;
            this.changeLinearLayout(1); // ll_settings
        }

        // Web pages opened from the about page set changepage to 1, show the matching back-bar
        // image and then load the page into wv.
        if (v== iv_about_site_ms) {
            changepage = 1;
            this.changeLinearLayout(3); // ll_caronline
            this.buttonImage(6); // go_back_site_ms.png
            wv.loadUrl("http://alarm-maker.example/");
        }

        if (v== iv_about_site_co) {
            changepage = 1;
            this.changeLinearLayout(3); // ll_caronline
            this.buttonImage(7); // go_back_site_co.png
            wv.loadUrl("http://car-monitor.example/");
        }

        if (v== iv_about_forum) {
            changepage = 1;
            this.changeLinearLayout(3); // ll_caronline
            this.buttonImage(2); // go_back_forum_caronline.png
            wv.loadUrl("https://www.google.com/intl/ru/policies/privacy/index.html");
        }

        if (v== iv_about_web) {
            changepage = 1;
            this.changeLinearLayout(3); // ll_caronline
            this.buttonImage(1); // go_back_web_caronline.png
            wv.loadUrl("http://panel.car-monitor.example/");
        }
    }

    /**
     * Возврат на стартовую страницу настроек
     */
    public void startPageposition() {
        changepage = 0;
        this.changeLinearLayout(1); // ll_settings
    }

    /**
     * При старте активити заполняем список всех активных автомобилей
     */
    @Override
    public void onStart() {
        super.onStart();
        RecreateList();

    }

    /**
     * При возврате на активити заново заполняем список всех активных автомобилей
     */
    @Override
    public void onResume() {
        super.onResume();
        RecreateList();
    }

    /**
     * Функция заполнения и обновления списка всех автомобилей онлайнера
     */
    public void RecreateList() {

        activeCarData = DBW.GetAllActiveCar();

        if (activeCarData != null) {
            iconActivecar = activeCarData[0]; // Иконки
            nameActivecar = activeCarData[1]; // Название
            idActivecar = activeCarData[2]; // ИД

            //Заполняем структуру
            ActivecarIcon = new ArrayList<HashMap<String, Object>>();
            // The loop length comes from the icon array, so the name and id arrays must be at
            // least as long.
            for (int i = 0; i < iconActivecar.length; i++) {
                HashMap<String, Object> ci = new HashMap<String, Object>();
                // getIdentifier turns a stored drawable name into its resource id and returns 0
                // when no drawable of that name exists in the package.
                ci.put(ICONACTIVECAR, res.getIdentifier(iconActivecar[i], "drawable", getPackageName()));
                ci.put(NAMEACTIVECAR, nameActivecar[i]);
                ci.put(IDACTIVECAR, idActivecar[i]);
                ActivecarIcon.add(ci);
            }

            //Заполняем список
            String from[] = new String[]{ICONACTIVECAR, NAMEACTIVECAR, IDACTIVECAR};
            int to[] = new int[]{R.id.iconactivecar, R.id.nameactivecar, R.id.idactivecar};
            SimpleAdapter adapter = new SimpleAdapter(this, ActivecarIcon, R.layout.row_listview_activecar,
                    from, to);
            ListAllCar.setAdapter(adapter);

            // Single choice mode lets the list mark one row as chosen at a time.
            ListAllCar.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            ListAllCar.invalidate();

        }

    }

    /**
     * Обработчик клика выбора автомобиля
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Получаем данные из списка
        Object obj = ListAllCar.getAdapter().getItem(position);
        idcar = (String) ((HashMap<String, Object>) obj).get(IDACTIVECAR);

        // Сохраняем выбранный автомобиль как активный
        DBW.UpdateActiveOwnerID(idcar);
        DorrelorPGSMHandler connectHandler = ActivityBundlesManager.getInstance().getMspgsmhandler();
        Message a_message = Message.obtain(connectHandler, DorrelorPGSMHandler.CHANGE_ACTIVECAR, null);
        connectHandler.sendMessage(a_message);
        // Rebuilt so the list reflects the newly active car.
        RecreateList();
    }

    /**
     * Свой веб клиент для кабинета :)
     */
    private class CarOnlineWebViewClient extends WebViewClient {
        /**
         * Loading the URL into the same view and returning true keeps every followed link inside
         * wv instead of handing it to another app.
         */
        @Override
        // Переопределяем нажатие на ссылки
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Все ссылки будут загружаться только в нашем ВебВиюВер
            view.loadUrl(url);
            return true;
        }
    }

/**
 * An inner class of the activity that renders map marker popups; it relies on the activity's
 * getLayoutInflater, res and getPackageName, so an instance needs a live FSettingsMain.
 */
class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View mWindow;

    private final View mContents;

    /**
     * Both views are inflated once, with no parent, and reused for every marker, so render has to
     * overwrite every field each time.
     */
    CustomInfoWindowAdapter() {
        mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        render(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker, mContents);
        return mContents;
    }

    /**
     * Sets the badge to the launcher icon and copies title and snippet into the given view;
     * because the views are reused, a null title or snippet becomes an empty string so text from
     * the previous marker never remains.
     */
    private void render(Marker marker, View view) {
        ImageView badge = ((ImageView) view.findViewById(R.id.badgeinfo));
            // Resolves the icon by name through the activity's resources, the same way
            // RecreateList resolves car icons.
            badge.setImageResource(res.getIdentifier("ic_launcher", "drawable", getPackageName()));

        String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.titleinfo));
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippetinfo));
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }
    }
}


}
