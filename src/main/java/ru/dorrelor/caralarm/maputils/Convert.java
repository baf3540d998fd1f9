package ru.dorrelor.caralarm.maputils;

/**
 * Unit conversions and spherical-Earth geodesy built on DMath. Angles are passed in degrees, and
 * most methods report bad input through a sentinel value rather than an exception.
 */
public class Convert extends DMath {
    protected final static double Pi = 3.141592653589793;


    public double[] T1; // массив

    public final static double NauticalMile = 1.852;  /* морская миля */

    /*   Большая полуось эллипсоида WGS84 */

    protected final static double BigEllipsWGS84 = 6378137.0;    /*в метрах */
    /**
     * Equals 2π times BigEllipsWGS84: 2 × 3.14159265 × 6378137 ≈ 40 075 016.69 m. Divided by π it
     * gives the diameter used in the distance formulas.
     */
    protected final static double EarthEquatorialCircumferenceMeters =
            4.007501668557849E07;


    /*******************************************************************
     * 1.  Преобразование величин                                      *
     *******************************************************************/


    /**********************************************************************
     ** Имя:   con_DBellToWatt                                           **
     **                                                                  **
     ** Цель:  Преобразование уровня в дБ в абсолнтную величину		**
     **                                                                  **
     ** вход:  from : real;  - значение в дБ                             **
     **                                                                  **
     ** результат:    real;  - значение в Ваттах                         **
     ***********************************************************************/
    public static double con_DBellToWatt(double p_val) {
        // Worked example: 20 dB gives 10^2 = 100 W, and -3 dB gives about 0.501.
        double d = p_val / 10;
        double result;
        result = -1.0;
        try {
            result = con_Power(10.0, d);
        } catch (ArithmeticException e) {
        }
        return result;
    }

    /**********************************************************************
     ** Имя:   con_WattToDBell                                           **
     **                                                                  **
     ** Цель:  Преобразование абсолютной величины в уровень в дБ		**
     **                                                                  **
     ** вход:  from : real;  - значение в Ваттах                         **
     **                                                                  **
     ** результат:    real;  - значение в дБ                             **
     ***********************************************************************/

    public static double con_WattToDBell(double X) {
        double Result;
        Result = -1.0;
        try {
            // Inverse of con_DBellToWatt, so 100 gives 20. Zero input gives negative infinity and
            // negative input gives NaN, and both are returned as they are.
            Result = 10.0 * con_Log10(X);
        } catch (ArithmeticException e) {
        }
        return Result;
    }

    /************************************************************************
     ** Имя:    con_NmHourToMsec                                           **
     **                                                                    **
     ** Цель:   Преобразование скорости корабля из узлов в м/сек			**
     **                                                                    **
     ** вход:   from : real                                                **
     **                                                                    **
     ** результат: м/сек                                                   **
     *************************************************************************/
    public static double con_NmHourToMsec(double X) {
        double result;
        // 10 knots give 10 × 1.852 × 1000 / 3600 ≈ 5.144 m/s, so NauticalMile is taken in
        // kilometres here.
        result = X * NauticalMile * 1000.0 / 3600.0;
        return result;
    }


    /***************************************************************
     * 2.  Преобразование целых величин                             *
     ***************************************************************/

    public static String IntToStr(int p_value) {
        return Integer.toString(p_value);
    }

    public static int StrToInt(String str) {
        // Throws NumberFormatException on null, empty or non-integer text such as "55.5".
        return Integer.parseInt(str);
    }

    /**********************************************************************
     ** Имя:   con_CommaOnPoint                                         **
     **                                                                    **
     ** Цель:  Преобразование строки вида 74,5 в строку вида 74.5          **
     **                                                                    **
     ** вход:  from : string                                               **
     **                                                                    **
     ** результат:   string                                                **
     **                                                                    **
     *************************************************************************/
    public static String con_CommaOnPoint(String S) {
        String Result;
        // Replaces every comma, not only a decimal one, and leaves the rest of the string
        // unchanged.
        Result = S.replace(',', '.');
        return Result;
    }

    /**********************************************************************
     ** Имя:   con_PointOnComma                                            **
     **                                                                    **
     ** Цель:  Замена запятых в строке на точки                            **
     **                                                                    **
     ** вход:  from : string                                               **
     **                                                                    **
     ** результат:   string                                                **
     **                                                                    **
     *************************************************************************/
    public static String con_PointOnComma(String S) {
        String Result;
        Result = S.replace(',', '.');
        return Result;
    }

    /**********************************************************************
     ** Имя:   con_StrToGeo                                                **
     **                                                                    **
     ** Цель:  Преобразование строки вида '55 18.55' в значение долготы    **
     **        в градусах и дробях градуса  в десятичной системе счисления **
     **                                                                    **
     ** вход:  from : string;                                              **
     **                                                                    **
     **                                                                    **
     ** результат:    real;  - значение ДОЛГОТЫ в градусах и дробях градуса **
     *************************************************************************/
    public double con_StrToGeo(String str) {
        double Result;
        String sDegree;
        int iDegree;
        double fMinute;

        // Needs a space between degrees and minutes. Without one, indexOf gives -1 and substring
        // throws. The minutes part keeps its leading space, which Double.valueOf ignores.
        sDegree = str.substring(0, str.indexOf(' '));
        iDegree = StrToInt(sDegree);
        fMinute = con_StrToFloat(con_PointOnComma(str.substring(str.indexOf(' '))));

        // The minutes take the sign of the degrees. "55 18.55" gives 55 + 18.55/60 ≈ 55.30917, and
        // "-55 18.55" gives -55.30917.
        if (iDegree < 0) {
            Result = iDegree - fMinute / 60.0;
        } else {
            Result = iDegree + fMinute / 60.0;
        }
        return Result;
    }

    /**********************************************************************
     ** Имя:   con_GeoToStr                                                **
     **                                                                    **
     ** Цель:  Преобразование долготы или широты вида 55.123456            **
     **        в строку вида '55 7.41'                                     **
     **                                                                    **
     ** вход:  from : real;                                                **
     **                                                                    **
     ** результат:    String;                                              **
     *************************************************************************/
    public static String con_GeoToStr(double Geo) {
        String Result;
        int iDegree;
        int iMin_bfp, iMin_afp;
        float fMinute;

        String iMin_afpStr;
        String sMinute;

        iDegree = (int) Geo;
        // Minutes come from the absolute fraction, so only the degrees carry the sign, written
        // before 0 degrees too. The float cast leaves about seven significant digits.
        fMinute = (float) Math.abs(Geo - iDegree) * 60.0f;
        iMin_bfp = (int) fMinute;
        // Hundredths of a minute: 55.123456 gives 7.40736 minutes, so 7 and round(40.736) = 41,
        // which prints as "55 7.41".
        iMin_afp = Math.round((fMinute - iMin_bfp) * 100);
        // 99.5 hundredths and more round up into the next minute, and 60 minutes into the next
        // degree.
        if (iMin_afp == 100) {
            iMin_afp = 0;
            iMin_bfp++;
        }
        if (iMin_bfp == 60) {
            iMin_bfp = 0;
            iDegree += Geo < 0 ? -1 : 1;
        }

        iMin_afpStr = Integer.toString(iMin_afp);

        // Pads a single digit, so 7.05 prints as "7.05" rather than "7.5".
        if (iMin_afp < 10)
            iMin_afpStr = '0' + iMin_afpStr;

        sMinute = Integer.toString(iMin_bfp) + '.' + iMin_afpStr;
        Result = (Geo < 0 && iDegree == 0 ? "-" : "") + IntToStr(iDegree) + ' ' + sMinute;
        Result = con_CommaOnPoint(Result);
        return Result;
    }


    /**********************************************************************
     ** Имя:   con_DistPointM_Ball_WGS84		                             **
     **                                                                    **
     ** Цель:  Формула расчета расстояния между двумя точками на шаре 	**
     **                                                                    **
     ** вход:  aFi1,aLam1: Широта и долгота 1 точки                        **
     **        aFi2,aLam2: Широта и долгота 2 точки.                       **
     **                                                                    **
     ** результат:  real;  Расстояние между двумя точками в метрах,        **
     **             -1 при выходе координат за пределы                     **
     **                                                                    **
     **  Примечание: широта и долгота в градусах                           **
     *************************************************************************/
    public static double con_DistPointM_Ball_WGS84(double aFi1, double aLam1,
                                                   double aFi2, double aLam2) {
        double Result;

        double Lam1, Lam2;      /*Долгота точек 1,2*/
        double Fi1, Fi2;        /*Широта-------*/
        double D;

        Lam1 = con_DegToRad(aLam1);
        Lam2 = con_DegToRad(aLam2);
        Fi1 = con_DegToRad(aFi1);
        Fi2 = con_DegToRad(aFi2);

        // Rejects latitudes beyond ±90° and longitudes beyond ±180°; the bounds themselves are
        // valid. The -1 result cannot be a real distance.
        if ((Fi1 < -1.5707963267948966) ||
                (Fi1 > 1.5707963267948966) ||
                (Fi2 < -1.5707963267948966) ||
                (Fi2 > 1.5707963267948966) ||
                (Lam1 < -Pi) || (Lam1 > Pi) ||
                (Lam2 < -Pi) || (Lam2 > Pi)) {
            Result = -1.0;
        } else {

            /*Подготовка исходных данных*/
            Result = -1.0;
            try {
                // Haversine term: D is the sine of half the central angle between the two points.
                D = con_Sqrt(con_Sqr(con_Sin((Fi2 - Fi1) / 2.0)) +
                        con_Cos(Fi1) * con_Cos(Fi2) * con_Sqr(con_Sin((Lam2 - Lam1) / 2.0)));
                // C/π is twice the radius, so this is 2·R·asin(D). Points one degree apart on a
                // meridian give D = sin(0.5°) ≈ 0.0087265, which is about 111 319 m.
                Result = con_ArcSin(D) * EarthEquatorialCircumferenceMeters / Pi;
                /*В метрах								*/
            } catch (ArithmeticException w) {
            }
        }

        return Result;
    }

    /**********************************************************************
     ** Имя:   con_Nautical_DistPointM_Ball_WGS84                        **
     **                                                                    **
     ** Цель:  Формула расчета расстояния между двумя точками на шаре 	**
     **        в морских милях                                             **
     **                                                                    **
     ** вход:  aFi1,aLam1: Широта и долгота 1 точки                        **
     **        aFi2,aLam2: Широта и долгота 2 точки.                       **
     **                                                                    **
     ** результат:  real;  Расстояние между двумя точками,                 **
     **             -1 при выходе координат за пределы                     **
     **                                                                    **
     **  Примечание: широта и долгота в градусах                           **
     *************************************************************************/
    public static double con_Nautical_DistPointM_Ball_WGS84(double aFi1, double aLam1,
                                                            double aFi2, double aLam2) {
        double Result;
        /*метры переводятся в мили*/

        double Lam1, Lam2;       /*Долгота точек 1,2*/
        double Fi1, Fi2;         /* ---------------------*/
        double d;

        Lam1 = con_DegToRad(aLam1);
        Lam2 = con_DegToRad(aLam2);
        Fi1 = con_DegToRad(aFi1);
        Fi2 = con_DegToRad(aFi2);

        Result = -1.0;

        if ((Fi1 < -1.5707963267948966) ||
                (Fi1 > 1.5707963267948966) ||
                (Fi2 < -1.5707963267948966) ||
                (Fi2 > 1.5707963267948966) ||
                (Lam1 < -Pi) || (Lam1 > Pi) ||
                (Lam2 < -Pi) || (Lam2 > Pi)) {
            Result = -1.0;
        }

        else {

            /*Подготовка исходных данных*/
            try {
                d = con_Sqrt(con_Sqr(con_Sin((Fi2 - Fi1) / 2.0)) +
                        con_Cos(Fi1) * con_Cos(Fi2) * con_Sqr(con_Sin((Lam2 - Lam1) / 2.0)));
                // Same great-circle distance as con_DistPointM_Ball_WGS84, then divided by
                // NauticalMile in metres.
                Result = con_ArcSin(d) * EarthEquatorialCircumferenceMeters / Pi / (NauticalMile * 1000.0);

            } catch (ArithmeticException w) {
            }
        }

        return Result;
    }

    /**********************************************************************
     ** Имя:   con_AzPoint_Ball	                                           **
     **                                                                    **
     ** Цель:  Расчет азимута на точку Fi2,Lam2 с точки Fi1,Lam1			**
     **                                                                    **
     ** вход:  aFi1,aLam1: Широта и долгота 1 точки                        **
     **        aFi2,aLam2: Широта и долгота 2 точки.                       **
     **                                                                    **
     ** результат:  real;  Азимут на точку Fi2,Lam2 с точки Fi1,Lam1	    **
     **                                                                    **
     **  Примечание: широта и долгота в градусах                           **
     **              результат:  градусы				                      **
     **              в сфер. системе координат			                    **
     **                                                                    **
     *************************************************************************/

    public static double con_AzPoint_Ball(double aFi1, double aLam1,
                                          double aFi2, double aLam2) {
        double Result;

        double Lam1, Lam2; /*Долгота точек 1,2*/
        double Fi1, Fi2;         /* ---------------------*/

        Lam1 = con_DegToRad(aLam1);
        Lam2 = con_DegToRad(aLam2);
        Fi1 = con_DegToRad(aFi1);
        Fi2 = con_DegToRad(aFi2);
        Result = -1.0;

        // Out-of-range input returns -1, which lies outside the [0, 360) range of valid bearings.
        if ((Fi1 < -1.5707963267948966) ||
                (Fi1 > 1.5707963267948966) ||
                (Fi2 < -1.5707963267948966) ||
                (Fi2 > 1.5707963267948966) ||
                (Lam1 < -Pi) || (Lam1 > Pi) ||
                (Lam2 < -Pi) || (Lam2 > Pi)) {
            Result = -1.0;
        } else {
            /*Подготовка исходных данных*/
            try {
                // Initial bearing from point 1 toward point 2, measured clockwise from north, in
                // (-π, π].
                Result = con_ArcTan2(con_Cos(Fi2) * con_Sin(Lam2 - Lam1),
                        con_Cos(Fi1) * con_Sin(Fi2)
                                - con_Sin(Fi1) * con_Cos(Fi2) * con_Cos(Lam2 - Lam1));
                // Moves westward bearings into [0, 2π). From (0°, 0°) to (0°, -1°), atan2 gives
                // -π/2, which is stored as 3π/2, that is 270°.
                if (Result < 0.0)
                    Result = Result + 2.0 * Pi;
                Result = con_RadToDeg(Result);
            } catch (ArithmeticException w) {
            }
        }
        return Result;
    }

    /**********************************************************************
     ** Имя:   con_LatPointM_Ball_WGS84		                          **
     **                                                                    **
     ** Цель:  Расчет широты точки по начальной широте,углу и расстоянию.   **
     **							                              **
     **                                                                    **
     ** вход:  aA   -угол в градусах,                                      **
     **        aS   -расстояние в метрах,                                  **
     **        aFi  - широта  начальной точки                              **
     **											     			**
     **                                                                    **
     ** результат:  Широта конечной точки                                  **
     **                                                                    **
     **  Примечание:                                                       **
     **  	результат:  широта в градусах                                 **
     **                                                                    **
     *************************************************************************/
    public static double con_LatPointM_Ball_WGS84(double aA, double aS, double aFi) {
        double Result;
        double A, Fi, S;

        try {
            A = con_DegToRad(aA);
            Fi = con_DegToRad(aFi);
            // Turns metres into the arc angle 360 × aS / C degrees, so 111 319 m is about 1°.
            S = 360.0 * aS / EarthEquatorialCircumferenceMeters;
            S = con_DegToRad(S);
            // Spherical destination formula for latitude, with A the bearing measured from north.
            Result = con_ArcSin(con_Sin(Fi) * con_Cos(S) +
                    con_Cos(Fi) * con_Sin(S) * con_Cos(A));
            Result = con_RadToDeg(Result);

        } catch (ArithmeticException w) {
            // -1000 lies outside every valid latitude, so callers can tell it apart from a result.
            Result = -1000.0;
        }
        return Result;
    }


    /**********************************************************************
     ** Имя:   con_LongPointM_Ball_WGS84		                          **
     **                                                                    **
     ** Цель:  Расчет долготы точки по начальной широте,углу и расстоянию.   **
     **							                              **
     **                                                                    **
     ** вход:  aA   -угол в градусах,                                      **
     **        aS   -расстояние в метрах,                                  **
     **        aLam - долгота начальной точки в градусах                   **
     **		   aFi -  широта начальной точки 						     **
     **											     			**
     **                                                                    **
     ** результат:  Долгота конечной точки                                 **
     **                                                                    **
     **  Примечание:                                                       **
     **  результат в градусах                                              **
     **                                                                    **
     *************************************************************************/
    public static double con_LongPointM_Ball_WGS84(double aA, double aS,
                                                   double aLam, double aFi) {
        double Result;
        double A, Lam, Fi, S;
        double dThet, dx, dy;

        try {
            A = con_DegToRad(aA);
            Lam = con_DegToRad(aLam);
            Fi = con_DegToRad(aFi);
            S = 360 * aS / EarthEquatorialCircumferenceMeters;
            S = con_DegToRad(S);

        /* Представим сферический треугольник на плоскости */
            dx = con_Sin(S) * con_Sin(A);
            dy = con_Cos(Fi) * con_Cos(S) - con_Sin(Fi) * con_Sin(S) * con_Cos(A);
            // atan2 keeps the quadrant, so the longitude change is within ±180°. The sum with Lam
            // therefore stays within ±360°, and one wrap below is enough.
            dThet = con_ArcTan2(dx, dy);
            Result = dThet + Lam;
            Result = con_RadToDeg(Result);

            // Wraps once into [-180, 180]. For example, 179° plus a 2° change gives 181, which is
            // stored as -179.
            if (Result > 180) {
                Result = Result - 360;
            }
            if (Result < -180) {
                Result = Result + 360;
            }
        } catch (ArithmeticException w) {
            // -1000 lies outside every valid longitude and marks the failure.
            Result = -1000.0;
        }
        return Result;
    }

    /** Меркатор projection **/
    public static double[] Mercator(double lat, double lon) {

        double x, y;

        // 6378137 × π / 180 ≈ 111 319.49 metres per degree of longitude on the equator.
        x = 111319.49079327358 * lon;
        // Spherical Mercator northing R·ln(tan(45° + lat/2)). Latitude 0 gives ln(1) = 0, and near
        // ±90° the value grows without bound.
        y = BigEllipsWGS84 * Math.log(Math.tan(Math.PI / 180.0 * (45.0 + lat / 2.0)));

        return new double[]{x, y};
    }
}
