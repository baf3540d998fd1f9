-- The app's database, created on first use by base/DataBaseHelper.
-- Each statement ends with ";" at the end of a line.

-- Cars. Login, password, code and API keys are stored encoded (utils/Authorized).
CREATE TABLE tOwnerInfo (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    car_name TEXT, phone_number TEXT, username TEXT, user_pass TEXT,
    apikey TEXT, apikeyold TEXT, c_cod TEXT, def_pass TEXT,
    is_filter INTEGER DEFAULT 0, is_view INTEGER DEFAULT 1);

-- Events of a car as the API server sends them; datetime is yyyyMMdd_HHmmss.
CREATE TABLE tOwnerEvent (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, id_event TEXT,
    datetime TEXT, date_event INTEGER, time_event INTEGER, type INTEGER);

-- Route points (GPS, or a GSM cell's position); nmea is the address, '' until geocoded.
CREATE TABLE tOwnerMarshrut (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, id_event TEXT,
    datetime TEXT, date_mrsh INTEGER, time_mrsh INTEGER,
    lat REAL, lon REAL, course REAL, speed REAL, nmea TEXT, typedata TEXT);

CREATE TABLE tOwnerTelemetry (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, date_tel INTEGER,
    engineTime INTEGER, mileage REAL, averageCalculateSpeed REAL, averageGpsSpeed REAL,
    maxSpeed REAL, waysCount INTEGER, standsCount INTEGER);

CREATE TABLE tOwnerTemperature (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, datetime TEXT,
    date_tem INTEGER, time_tem INTEGER, eventid TEXT, sensornumber INTEGER, temperature INTEGER);

CREATE TABLE tProfile (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER,
    name TEXT, versionModem TEXT, versionSoftModem TEXT, versionSoftPGSM TEXT);

CREATE TABLE tBalance (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, id_event TEXT, datetime TEXT,
    date_event INTEGER, time_event INTEGER, balance TEXT, balance_message TEXT);

CREATE TABLE tVoltage (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, id_event TEXT, datetime TEXT,
    date_event INTEGER, time_event INTEGER, main TEXT, reserved TEXT);

CREATE TABLE tSMS (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, id_event TEXT, datetime TEXT,
    date_event INTEGER, time_event INTEGER, type INTEGER, phone TEXT, message TEXT);

-- The last known state of each car; flags are 0 or 1.
CREATE TABLE tStatus (
    id INTEGER PRIMARY KEY AUTOINCREMENT, id_owner INTEGER, datetime TEXT,
    date_status INTEGER, time_status INTEGER, balance TEXT,
    lat REAL, lon REAL, course REAL, speed REAL, main_voltage TEXT, reserved_voltage TEXT,
    gpsDetected INTEGER, guardMode INTEGER, powerNormal INTEGER, rel1 INTEGER, rel2 INTEGER,
    stEngine INTEGER, stGPRSRegister INTEGER, stGPRSRegisterRoam INTEGER, stGPS INTEGER, stGPSValid INTEGER,
    stGSMRegister INTEGER, stGSMRegisterRoam INTEGER, stGuard INTEGER,
    stInput1 INTEGER, stInput2 INTEGER, stInput3 INTEGER, stInput4 INTEGER,
    stMainPower INTEGER, stMainPowerLevNormal INTEGER, stReservPower INTEGER, stReservPowerLevNormal INTEGER,
    stZoneAccessoryOn INTEGER, stZoneDoor INTEGER, stZoneHood INTEGER, stZoneIgnitionOn INTEGER, stZoneTrunk INTEGER,
    Adress TEXT, stTemperature REAL, stChanel INTEGER, stValet INTEGER);

-- The app password (encoded) and the screens' working values.
CREATE TABLE tSettings (id INTEGER PRIMARY KEY AUTOINCREMENT, poa TEXT);
CREATE TABLE tTempSettings (id INTEGER PRIMARY KEY AUTOINCREMENT, filterdate TEXT, updatemap TEXT);

-- Events with their route point. Type 37 starts a route, 38 a parking, 39 is a plain track point;
-- group 2 holds the alarms (types 1 to 15).
CREATE VIEW vFullRoute AS
SELECT e.id, e.id_owner, e.datetime, e.date_event, e.time_event, e.type,
       CASE WHEN e.type BETWEEN 1 AND 15 THEN 2 ELSE 1 END AS id_group,
       CASE e.type WHEN 37 THEN 'Маршрут' WHEN 38 THEN 'Стоянка'
                   WHEN 110 THEN 'Валет выключен' WHEN 120 THEN 'Валет включен'
                   ELSE 'Событие ' || e.type END AS gsm_subject,
       m.lat, m.lon, m.course, m.speed, m.nmea, o.is_filter
FROM tOwnerEvent e
JOIN tOwnerMarshrut m ON m.id_owner = e.id_owner AND m.id_event = e.id_event
JOIN tOwnerInfo o ON o.id = e.id_owner;

-- Route points still without an address, with the type of their event (39 when there is none).
CREATE VIEW vGeocoderAllPoints AS
SELECT m.id AS tmId, COALESCE(e.type, 39) AS type, m.lat, m.lon, m.nmea
FROM tOwnerMarshrut m
LEFT JOIN tOwnerEvent e ON e.id_owner = m.id_owner AND e.id_event = m.id_event
WHERE m.nmea = '';

-- SMS commands for the control tab. Rows with parentid 0 and no command are sections; a section's
-- id is the parentid of its commands. command_sms has one %s per parameter, in the order of the
-- labels in sms_param (string resource names joined by |).
CREATE TABLE tSMSCommand (
    id INTEGER PRIMARY KEY, parentid INTEGER, command_name TEXT, command_sms TEXT,
    sms_param TEXT, is_ccode INTEGER DEFAULT 0, is_param INTEGER DEFAULT 0);
INSERT INTO tSMSCommand (id, parentid, command_name) VALUES
    (1, 0, 'Двигатель'), (2, 0, 'Реле'), (3, 0, 'Режим валет'), (4, 0, 'Настройки');
INSERT INTO tSMSCommand (id, parentid, command_name, command_sms, sms_param, is_ccode, is_param) VALUES
    (10, 1, 'Запуск двигателя', 'MOTOR ON', NULL, 0, 0),
    (11, 1, 'Остановка двигателя', 'MOTOR OFF', NULL, 0, 0),
    (12, 1, 'Блокировка двигателя', 'BLOCK MTR', NULL, 0, 0),
    (13, 1, 'Турботаймер включить', 'TURBO ON', NULL, 0, 0),
    (14, 1, 'Турботаймер выключить', 'TURBO OFF', NULL, 0, 0),
    (20, 2, 'Импульс реле 1', 'REL1 IMPULS', NULL, 0, 0),
    (21, 2, 'Импульс реле 2', 'REL2 IMPULS', NULL, 0, 0),
    (22, 2, 'Импульс реле 3', 'REL3 IMPULS', NULL, 0, 0),
    (23, 2, 'Импульс реле 4', 'REL4 IMPULS', NULL, 0, 0),
    (30, 3, 'Включить валет', '%s VALET', 'c_code', 1, 1),
    (31, 3, 'Выключить валет', '%s INIT', 'c_code', 1, 1),
    (40, 4, 'Сменить секретный код', '%s CODE %s', 'c_code|c_code_new', 1, 1),
    (41, 4, 'Номер запроса баланса', '%s BALANCE %s', 'c_code|balance_num', 1, 1),
    (42, 4, 'Телефон владельца', '%s PHONE %s %s', 'c_code|prior_num|phone', 1, 1),
    (43, 4, 'Сменить телефон владельца', '%s NEWPHONE %s %s', 'c_code|prior_num|new_phone', 1, 1),
    (44, 4, 'Настройка GPRS', '%s GPRS %s,%s,%s', 'c_code|apn|login|pass', 1, 1),
    (45, 4, 'Сервер данных', '%s SERVER %s', 'c_code|tcpip', 1, 1),
    (46, 4, 'Интервал связи', '%s TIMEOUT %s', 'c_code|timeout_in_min', 1, 1),
    (47, 4, 'Время', '%s TIME %s', 'c_code|time', 1, 1),
    (48, 4, 'Снимок камеры', '%s PHOTO %s %s', 'c_code|num_cam|resolutions', 1, 1);
