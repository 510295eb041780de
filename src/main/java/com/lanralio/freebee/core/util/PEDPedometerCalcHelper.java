/*
 * Pedometer arithmetic and unit helpers. They compute calories, distance, pace and speed from step
 * counts and stride, convert between metric and imperial with fixed rounding, and return localized
 * unit labels from MainApplicationBase's string resources. Each conversion goes through round,
 * which scales by a power of ten and applies Math.round, and several of them round twice in a row.
 * Height and weight labels depend on both the unit system and the configured app type.
 */
package com.lanralio.freebee.core.util;

import com.lanralio.freebee.R;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.Enums;
import com.lanralio.freebee.core.ui.MainApplicationBase;

public class PEDPedometerCalcHelper {
    /**
     * Distance in km times weight in kg times 1.036. E.g. 10000 steps at 70 cm is 7 km, and at 60
     * kg this gives 7 × 60 × 1.036 = 435.12.
     */
    public static double calCalorieByStep(int stepCount, double avgStrideCM, double weightKG) {
        return 1.036 * stepCount * avgStrideCM / 100 / 1000 * weightKG;
    }

    /**
     * Stride is in cm, so dividing by 100 and then 1000 gives km: 10000 steps × 70 cm = 700000 cm
     * = 7 km.
     */
    public static double calDistanceByStep(int stepCount, double avgStrideCM) {
        return stepCount * avgStrideCM / 100 / 1000;
    }

    /**
     * Minutes per km or per mile; a zero distance returns 0 rather than dividing. E.g. 7 km in
     * 2520 s is 2520 / 60 / 7 = 6.0 metric. In English units 7 km becomes 4.37 miles, which gives
     * 42 / 4.37 ≈ 9.61.
     */
    public static double calAvgPaceByDistance(double distanceKM, double secondsUseForDistance, Enums.MeasureUnit measureUnit) {
        //pace time /km or /mile
        return (distanceKM!= 0  ? secondsUseForDistance / 60 / (measureUnit == Enums.MeasureUnit.MEASURE_UNIT_METRIC ? distanceKM : convertKmToMile(distanceKM)) : 0);
    }

    /**
     * Distance per hour; zero seconds returns 0. E.g. 7 km in 2520 s is 3600 × 7 / 2520 = 10 km/h,
     * or 3600 × 4.37 / 2520 ≈ 6.24 mile/h.
     */
    public static double calAvgSpeedByDistance(double distanceKM, double secondsUseForDistance, Enums.MeasureUnit measureUnit) {
        //speed:km/h or mile/h
        return (secondsUseForDistance != 0 ? (3600 * (measureUnit == Enums.MeasureUnit.MEASURE_UNIT_METRIC ? distanceKM : convertKmToMile(distanceKM))/ secondsUseForDistance) : 0);
    }

    /**
     * An enum value matched by neither case returns an empty string, and a null measureUnit throws
     * NullPointerException at the switch.
     */
    public static String getStrideUnit(Enums.MeasureUnit measureUnit,boolean isUpperWordFormat) {
        String strideUnit = "";
        switch (measureUnit) {
            case MEASURE_UNIT_METRIC:
                if(isUpperWordFormat)
                    strideUnit = MainApplicationBase.getString(R.string.cm).toUpperCase();
                else
                    strideUnit = MainApplicationBase.getString(R.string.cm);
                break;
            case MEASURE_UNIT_ENGLISH:
                if(isUpperWordFormat)
                    strideUnit = MainApplicationBase.getString(R.string.inch).toUpperCase();
                else
                    strideUnit = MainApplicationBase.getString(R.string.inch);
                break;
        }
        return strideUnit;
    }

    public static String getHeightUnit(Enums.MeasureUnit measureUnit,boolean isUpperWithWordFormat) {
        String heightUnit = "";

        // Only the English label depends on the app type: Xfit shows the inch label, and any other
        // app shows the feet-and-inch label. Metric is cm either way.
        if (AppConfig.getInstance().settings.appType == Enums.AppType.Xfit) {
            switch (measureUnit) {
                case MEASURE_UNIT_METRIC:
                    if(isUpperWithWordFormat)
                        heightUnit = MainApplicationBase.getString(R.string.cm).toUpperCase();
                    else
                        heightUnit = MainApplicationBase.getString(R.string.cm);
                    break;
                case MEASURE_UNIT_ENGLISH:
                    if(isUpperWithWordFormat)
                        heightUnit = MainApplicationBase.getString(R.string.inch).toUpperCase();
                    else
                        heightUnit = MainApplicationBase.getString(R.string.inch);
                    break;
            }
        } else {
            switch (measureUnit) {
                case MEASURE_UNIT_METRIC:

                    if(isUpperWithWordFormat)
                        heightUnit = MainApplicationBase.getString(R.string.cm).toUpperCase();
                    else
                        heightUnit = MainApplicationBase.getString(R.string.cm);
                    break;
                case MEASURE_UNIT_ENGLISH:
                    if(isUpperWithWordFormat)
                        heightUnit = MainApplicationBase.getString(R.string.feet_inch).toUpperCase();
                    else
                        heightUnit = MainApplicationBase.getString(R.string.feet_inch);
                    break;
            }
        }
        return heightUnit;
    }

    public static String getWeightUnit(Enums.MeasureUnit measureUnit,boolean isUpperWithWordFormat) {
        String weightUnit = "";
        // For English units, Xfit uses the pound label and other apps use the lbs label; metric is
        // kg in both cases.
        if (AppConfig.getInstance().settings.appType == Enums.AppType.Xfit) {
            switch (measureUnit) {
                case MEASURE_UNIT_METRIC:
                    if(isUpperWithWordFormat)
                        weightUnit = MainApplicationBase.getString(R.string.kg).toUpperCase();
                    else
                        weightUnit = MainApplicationBase.getString(R.string.kg);
                    break;
                case MEASURE_UNIT_ENGLISH:
                    if(isUpperWithWordFormat)
                        weightUnit = MainApplicationBase.getString(R.string.pound).toUpperCase();
                    else
                        weightUnit = MainApplicationBase.getString(R.string.pound);
                    break;
            }
        } else {
            switch (measureUnit) {
                case MEASURE_UNIT_METRIC:
                    if(isUpperWithWordFormat)
                        weightUnit = MainApplicationBase.getString(R.string.kg).toUpperCase();
                    else
                        weightUnit = MainApplicationBase.getString(R.string.kg);
                    break;
                case MEASURE_UNIT_ENGLISH:
                    if(isUpperWithWordFormat)
                        weightUnit = MainApplicationBase.getString(R.string.lbs).toUpperCase();
                    else
                        weightUnit = MainApplicationBase.getString(R.string.lbs);
                    break;
            }
        }
        return weightUnit;
    }

    /**
     * A true isUpper lowercases the label. A null Boolean throws when unboxed in either case, and
     * an enum value matched by neither case returns null.
     */
    public static String getDistanceUnit(Enums.MeasureUnit measureUnit, Boolean isUpper) {
        String distanceUnit = null;
        switch (measureUnit) {
            case MEASURE_UNIT_METRIC:
                if (isUpper)
                    distanceUnit = MainApplicationBase.getString(R.string.km).toLowerCase();
                else
                    distanceUnit = MainApplicationBase.getString(R.string.km);
                break;
            case MEASURE_UNIT_ENGLISH:
                if (isUpper)
                    distanceUnit = MainApplicationBase.getString(R.string.mile).toLowerCase();
                else
                    distanceUnit = MainApplicationBase.getString(R.string.mile);
                break;
        }
        return distanceUnit;
    }

    /**
     * Returns the metre or feet label, with the same flag, unboxing and null-return behaviour as
     * getDistanceUnit.
     */
    public static String getDistanceMeterUnit(Enums.MeasureUnit measureUnit, Boolean isUpper) {
        String distanceUnit = null;
        switch (measureUnit) {
            case MEASURE_UNIT_METRIC:
                if (isUpper)
                    distanceUnit = MainApplicationBase.getString(R.string.m).toLowerCase();
                else
                    distanceUnit = MainApplicationBase.getString(R.string.m);
                break;
            case MEASURE_UNIT_ENGLISH:
                if (isUpper)
                    distanceUnit = MainApplicationBase.getString(R.string.feet).toLowerCase();
                else
                    distanceUnit = MainApplicationBase.getString(R.string.feet);
                break;
        }
        return distanceUnit;
    }

    /**
     * 转换 1inch=2.54cm 先取小数点后两位 再取第一位
     *
     * @param cm 现在的长度
     */
    public static double convertCmToInch(double cm) {
        // Rounds to two decimals and then to one: 170 cm / 2.54 = 66.929 → 66.93 → 66.9.
        return round(round(cm / 2.54, 2), 1);
    }

    /**
     * 转换 1m=3.281feed  四舍五入 取整
     *
     * @param m 现在的长度
     */
    public static double convertMeterToFeet(double m) {
        // Rounding to one decimal first can change the whole-number result: 0.76 m × 3.281 =
        // 2.4936 → 2.5 → 3, where a single rounding would give 2.
        return round(round(m * 3.281, 1), 0);
    }


    /**
     * 转换 1feed =1/3.281m  四舍五入 取整
     *
     * @param feet 现在的长度  feet单位
     * @return 返回多少米
     */
    public static double convertFeetToMeter(double feet) {
        // Gives whole metres after a one-decimal step, e.g. 10 ft / 3.281 = 3.048 → 3.0 → 3.
        return round(round(feet / 3.281, 1), 0);
    }

    /**
     * 转换 1kg=2.204lbs
     *
     * @param kg 需要转换的kg值
     */
    public static double convertKgToLbs(double kg) {
        // Rounds to a whole pound: 70 kg × 2.20462262 = 154.32 → 154.
        return round(2.20462262 * kg, 0);
    }

    /**
     * 转换 1mile=1.602km 保留两位小数
     *
     * @param km 需要装换的km值
     */
    public static double convertKmToMile(double km) {
        // Keeps two decimals: 10 km / 1.602 = 6.242 → 6.24.
        return round(km / 1.602, 2);
    }

    /**
     * 转换 1inch=1/12feet  四舍五入 取整
     *
     * @param inch 需要装换的inch值
     */
    public static double convertInchToFeet(double inch) {
        // Rounds to whole feet: 70 in / 12 = 5.83 → 6.
        return round((inch / 12), 0);
    }

    /**
     * 70 in gives 5.833 ft, shown as 5'10". Inches are rounded before splitting: 71.6 in gives 6'0".
     */
    public static String getFeetInfo(double inci) {
        double feetDou = (round(inci, 0) / 12);
        int feetInt = (int) feetDou;
        double inciDou = ((feetDou - feetInt) * 12);

        return String.format("%.0f'%.0f\"", (double) feetInt, round(inciDou, 0));
    }

    /**
     * 转换 1inch=2.54cm  四舍五入 取整
     *
     * @param inch 需要装换的inch值
     */
    public static double convertInchToCm(double inch) {
        // Rounds to one decimal and then to a whole cm: 66.9 in × 2.54 = 169.926 → 169.9 → 170.
        return round((round((inch * 2.54), 1)), 0);
    }

    /**
     * 转换 1kg=2.204lbs  四舍五入 取整
     *
     * @param lbs 需要装换的lbs值
     */
    public static double convertLbsToKg(double lbs) {
        // Rounds to a whole kg: 154 lbs / 2.20462262 = 69.85 → 70.
        return round((lbs / 2.20462262), 0);
    }

    /**
     * 转换 1km=0.62mile  四舍五入 取整
     *
     * @param mile 需要装换的mile值
     */
    public static double convertMileToKm(double mile) {
        // Divides by 0.62 miles per km and rounds to a whole km: 6.24 / 0.62 = 10.06 → 10.
        return round((mile / 0.62), 0);
    }

    /**
     * 转换 1feet=12inch  四舍五入 取整
     *
     * @param feet 需要装换的feet值
     */
    public static double convertFeetToInch(double feet) {
        // Rounds to whole inches, e.g. 5.8 ft × 12 = 69.6 → 70.
        return round((12 * feet), 0);
    }

    /**
     * 四舍五入函数
     *
     * @param num           数字
     * @param decimalsDigit 位数
     */
    public static double round(double num, int decimalsDigit) {
        // Scales by 10^decimalsDigit, rounds with Math.round, then scales back, e.g. round(66.929,
        // 1) → 669.29 → 669 → 66.9. Ties go toward positive infinity, so round(-2.5, 0) is -2.0. A
        // scaled value beyond the long range saturates at Long.MAX_VALUE or Long.MIN_VALUE before
        // the division.
        return Math.round(Math.pow(10, decimalsDigit) * num) / Math.pow(10, decimalsDigit);
    }
}
