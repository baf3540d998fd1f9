package ru.dorrelor.caralarm.maputils;

/**
 * Thin wrappers over java.lang.Math. The trigonometric ones work in radians. Out-of-domain input
 * yields NaN or an infinity rather than an exception.
 */
public class DMath {
    /**
     * Same value as Math.PI. Convert declares its own copy with the same value.
     */
    protected final static double Pi = 3.141592653589793;
    /**********************************************************************
     ** Имя:   con_StrToFloat                                              **
     **                                                                    **
     ** Цель:  Преобразование переменной типа String в тип Real            **
     **                                                                    **
     ** вход:  from : string;	 Формат строки '-0.1234' или '-0,1234'     **
     **                                                                    **
     **        								;                              **
     ** результат:  real;  	- значение в формате  real, 0 при ошибке       **
     **                                                                    **
     *************************************************************************/

    public static double con_StrToFloat(String s) {
        // Starts at 0.0, so unparseable text returns 0, which cannot be told apart from a real
        // "0".
        Double f = 0.0;

        try {
            // Double.valueOf trims surrounding whitespace and also accepts forms such as "1e3",
            // "NaN" and "Infinity".
            f = Double.valueOf(s);
        } catch (Exception e) {
            // Second try for decimal commas: "-0,1234" becomes -0.1234. "1,234.5" becomes
            // "1.234.5" and stays 0. A null string fails the first parse and then throws
            // NullPointerException here.
            String s_val = s.replace(',', '.');
            try {
                f = Double.valueOf(s_val);
            } catch (Exception e1) {
            }
        }
        return f;
    }

    /**********************************************************************
     ** Имя:   con_Sqr                                                     **
     **                                                                    **
     ** Цель:  Возведение в квадрат                                        **
     **                                                                    **
     ** вход:  from : real;  - значение основания                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Sqr(double value) {
        // NaN propagates, and very large values overflow to infinity; for example, 1e200 squared.
        return Math.pow(value, 2);
    }

    /**********************************************************************
     ** Имя:   con_Exp                                                     **
     **                                                                    **
     ** Цель:  Возведение e в степень                                      **
     **                                                                    **
     ** вход:  from : real;  - значение в степени                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Exp(double value) {
        // Overflows to positive infinity above about 709.78 and underflows to 0 for large negative
        // input.
        return Math.exp(value);
    }


    /**********************************************************************
     ** Имя:   con_Sin                                                     **
     **                                                                    **
     ** Цель:  Получение синуса                                            **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента в радианах               **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Sin(double value) {
        return Math.sin(value);
    }

    /**********************************************************************
     ** Имя:   con_Cos                                                     **
     **                                                                    **
     ** Цель:  Получение косинуса                                          **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента в радианах               **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Cos(double value) {
        return Math.cos(value);
    }

    /**********************************************************************
     ** Имя:   con_Power                                                   **
     **                                                                    **
     ** Цель:  Возведение числа в произвольную степень                     **
     **                                                                    **
     ** вход:  from : real;  - значение основания                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Power(double base, double exp) {
        // A negative base with a fractional exponent gives NaN, as with (-8)^(1/3). con_Power(0,
        // -1) gives positive infinity.
        return Math.pow(base, exp);
    }

    /**********************************************************************
     ** Имя:   con_RadToDeg                                                **
     **                                                                    **
     ** Цель:  Преобразование значение угла в радианах в градусы           **
     **                                                                    **
     ** вход:  from : real;  - значение в радианах                         **
     **                                                                    **
     ** результат:    real;   - значение в градусах                        **
     **                                                                    **
     *************************************************************************/
    public static double con_RadToDeg(double angrad) {
        return Math.toDegrees(angrad);
    }

    /**********************************************************************
     ** Имя:   con_DegToRad                                                **
     **                                                                    **
     ** Цель:  Преобразование значение угла в градусы в радианы            **
     **                                                                    **
     ** вход:  from : real;  - значение в градусах                         **
     **        								;                              **
     ** результат:    real;   - значение в радианах                        **
     **                                                                    **
     *************************************************************************/
    public static double con_DegToRad(double angdeg) {
        return Math.toRadians(angdeg);
    }

    /**********************************************************************
     ** Имя:   con_Sqrt                                                    **
     **                                                                    **
     ** Цель:  Расчет квадратного корня                                    **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Sqrt(double value) {
        // Negative input gives NaN, and -0.0 gives -0.0.
        return Math.sqrt(value);
    }

    /**********************************************************************
     ** Имя:   con_Tan                                                     **
     **                                                                    **
     ** Цель:  Расчет Тангенса                                             **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента в радианах               **
     **                                                                    **
     ** результат:    real;   - значение тангенса                          **
     **                                                                    **
     *************************************************************************/
    public static double con_Tan(double value) {
        // Near π/2 the result is a large finite number, because π/2 has no exact double.
        return Math.tan(value);
    }

    /**********************************************************************
     ** Имя:   con_ArcCos                                                  **
     **                                                                    **
     ** Цель:  Получение arccos                                            **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     ** результат:    real;   - значение результата arccos в радианах      **
     **                                                                    **
     *************************************************************************/
    public static double con_ArcCos(double value) {
        // Arguments outside [-1, 1] give NaN. The result lies in [0, π].
        return Math.acos(value);
    }

    /**********************************************************************
     ** Имя:   con_ArcSin                                                  **
     **                                                                    **
     ** Цель:  Получение arcsin                                            **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     ** результат:    real;   - значение результата arcsin в радианах      **
     **                                                                    **
     *************************************************************************/
    public static double con_ArcSin(double value) {
        // Arguments outside [-1, 1] give NaN, so rounding that pushes a sine term just past 1
        // yields NaN. The result lies in [-π/2, π/2].
        return Math.asin(value);
    }

    /**********************************************************************
     ** Имя:   con_ArcTan                                                  **
     **                                                                    **
     ** Цель:  Получение ArcTan                                            **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата в радианах             **
     **                                                                    **
     *************************************************************************/
    public static double con_ArcTan(double value) {
        // The result lies in (-π/2, π/2). Use con_ArcTan2 when the quadrant matters.
        return Math.atan(value);
    }

    /**********************************************************************
     ** Имя:   con_ArcTan2                                                 **
     **                                                                    **
     ** Цель:  Получение Math.atan2(x,y)                                   **
     **        Расчет арктангенса отношения x/y                            **
     ** вход:  from : real;  - значения аргументов x, y                    **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_ArcTan2(double x, double y) {
        // Math.atan2 takes the ordinate first: con_ArcTan2(1, 0) is π/2, and con_ArcTan2(0, -1) is
        // π. The result lies in [-π, π].
        return Math.atan2(x,y);
    }
    /**********************************************************************
     ** Имя:   con_Ln                                                      **
     **                                                                    **
     ** Цель:  Получение логарифма по основанию e                          **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Ln(double value) {
        // Zero gives negative infinity, and negative input gives NaN.
        return Math.log(value);
    }

    /**********************************************************************
     ** Имя:   con_Log10                                                   **
     **                                                                    **
     ** Цель:  Получение логарифма по основанию 10                         **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Log10(double value) {
        // Computed as a ratio of natural logs, so exact powers of ten may land one bit off; for
        // example, 1000 gives 2.9999999999999996. Zero and negative input behave as in con_Ln.
        return Math.log(value) / Math.log(10.0);
    }

    /**********************************************************************
     ** Имя:   con_Abs                                                     **
     **                                                                    **
     ** Цель:  Получение Модуля числа                                      **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     ** результат:    real;   -  значение результата                       **
     **                                                                    **
     *************************************************************************/
    public static double con_Abs(double value) {
        return Math.abs(value);
    }

    /**********************************************************************
     ** Имя:   con_Int                                                     **
     **                                                                    **
     ** Цель:  Округление числа вниз до целого                             **
     **                                                                    **
     ** вход:  from : real;  - значение аргумента                          **
     **                                                                    **
     **        								;                              **
     ** результат:    real;   - значение результата                        **
     **                                                                    **
     *************************************************************************/
    public static double con_Int(double value) {
        // Rounds toward negative infinity, so -2.5 gives -3, not -2.
        return Math.floor(value);
    }

    /**********************************************************************
     ** Имя:   con_Round                                                   **
     **                                                                    **
     ** Цель:  Округление числа                                            **
     **                                                                    **
     ** вход:  from : real;                                                **
     **                                                                    **
     **        								;                              **
     ** результат:    long;                                                **
     **                                                                    **
     *************************************************************************/
    public static long con_Round(double value) {
        // Ties round up: 2.5 gives 3 and -2.5 gives -2. NaN gives 0, and values beyond long range
        // clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        return Math.round(value);
    }

    /**********************************************************************
     ** Имя:   con_FloatToStr                                              **
     **                                                                    **
     ** Цель:  Преобразование переменной типа Real в тип String            **
     **                                                                    **
     ** вход:  from : real;                                                **
     **                                                                    **
     **        								;                              **
     ** результат:    String;                                              **
     **                                                                    **
     *************************************************************************/
    public static String con_FloatToStr(double value) {
        // Always uses '.' whatever the locale, and switches to exponent form outside 10^-3 to
        // 10^7, for example 1.0E7 and 1.0E-4.
        return Double.toString(value);
    }
}
