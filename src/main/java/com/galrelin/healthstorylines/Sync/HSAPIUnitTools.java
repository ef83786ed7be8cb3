package com.galrelin.healthstorylines.Sync;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for saving the units accross the application / according to the api unit,
 * the display unit can be different.
 *
 * Temperature can be converted using the following formulae:
 *      celcius = 5/9 * (fahrenheit - 32)
 *      fahrenheit = (9/5 * celcius) + 32
 *
 */
public class HSAPIUnitTools {

    // Constants for conversion. (Using a single decimal)
    private static final double DECIMAL_ROUND = 10.0;
    private static final double LBS_TO_KGS = 0.453592 ;
    private static final double KGS_TO_LBS = 2.20462;
    private static final double CM_TO_FT = 0.0328084;
    private static final double FT_TO_CM = 30.48;
    private static final double CM_TO_IN = 0.393701;
    private static final double IN_TO_CM = 2.54;
    private static final double IN_TO_FT = 0.0833333;
    /**
     * This is the reciprocal of MGDL_TO_MMOLL (1 / 0.0555), so a round trip returns the same value
     * before rounding.
     */
    private static final double MMOLL_TO_MGDL = 18.01801801801802;
    private static final double MGDL_TO_MMOLL = 0.0555;

    // units
    public enum UNITS {
        KGS("kgs", "Kg", 10),
        LBS("lbs", "lbs", 20),
        CM("cm", "cm", 10),
        FT("ft", "ft", 1),
        IN("in", "in", 12),
        CELCIUS("celcius", "C", 10),
        FAHRENHEIT("fahrenheit", "F", 20),
        MMOLL("mmoll", "mmol/L", 5),
        MGDL("mgdl", "mg/dL", 30),
        BPM("bpm", "bpm", 80),
        MMHG("mmHg", "mmHg", 30),
        PERCENT("%", "%", 10);

        private String mUnitValue;
        private String mDisplayValue;
        private double mViewRange;

        UNITS(String unitValue, String displayValue, double viewRange) {
            this.mUnitValue = unitValue;
            this.mDisplayValue = displayValue;
            this.mViewRange = viewRange;
        }

        public String getValue() {
            return this.mUnitValue;
        }

        public String getDisplayValue() {
            return this.mDisplayValue;
        }

        public double getViewRange() {
            return this.mViewRange;
        }

        /**
         * The same conversion of 5.5 mmol/L gives 99.1 mg/dL after rounding.
         */
        public static UNITS getUnit(String unitString) {
            // Matches enum constant names such as "KGS", not unit values; "%" is handled first
            // because PERCENT's value differs from its name.
            UNITS toReturn = null;
            // A null unitString throws NullPointerException; an unknown name returns null.
            if (unitString.equals(PERCENT.getValue())) {
                toReturn = PERCENT;
            } else {
                try {
                    toReturn = UNITS.valueOf(unitString);
                } catch (IllegalArgumentException e) {}
            }
            return toReturn;
        }
    }

    // units conversion cache
    private static Map<String, Map<String, HSUnitConversion>> mConversionMap = new HashMap<>();
    static {

        // prepare units conversion table
        Map<String, HSUnitConversion> unitMap;
        //kgs
        unitMap = new HashMap<>();
        // Example: 70 kg becomes 154.3 lbs.
        unitMap.put(UNITS.LBS.getValue(), new HSUnitConversion(KGS_TO_LBS));
        mConversionMap.put(UNITS.KGS.getValue(), unitMap);
        //lbs
        unitMap = new HashMap<>();
        unitMap.put(UNITS.KGS.getValue(), new HSUnitConversion(LBS_TO_KGS));
        mConversionMap.put(UNITS.LBS.getValue(), unitMap);
        //cm
        unitMap = new HashMap<>();
        // Feet use AnyToFtConversion so the string form is feet and inches, not decimal feet.
        unitMap.put(UNITS.FT.getValue(), new AnyToFtConversion(CM_TO_FT));
        unitMap.put(UNITS.IN.getValue(), new HSUnitConversion(CM_TO_IN));
        mConversionMap.put(UNITS.CM.getValue(), unitMap);
        //ft
        unitMap = new HashMap<>();
        unitMap.put(UNITS.CM.getValue(), new HSUnitConversion(FT_TO_CM));
        mConversionMap.put(UNITS.FT.getValue(), unitMap);
        // in
        unitMap = new HashMap<>();
        unitMap.put(UNITS.CM.getValue(), new HSUnitConversion(IN_TO_CM));
        mConversionMap.put(UNITS.IN.getValue(), unitMap);
        // The same map is reused, so "in" converts to both cm and ft.
        unitMap.put(UNITS.FT.getValue(), new HSUnitConversion(IN_TO_FT));
        mConversionMap.put(UNITS.IN.getValue(), unitMap);
        //celcius
        unitMap = new HashMap<>();
        unitMap.put(UNITS.FAHRENHEIT.getValue(), new HSCToFConversion());
        mConversionMap.put(UNITS.CELCIUS.getValue(), unitMap);
        //fahrenheit
        unitMap = new HashMap<>();
        unitMap.put(UNITS.CELCIUS.getValue(), new HSFToCConversion());
        mConversionMap.put(UNITS.FAHRENHEIT.getValue(), unitMap);
        //mmoll
        unitMap = new HashMap<>();
        unitMap.put(UNITS.MGDL.getValue(), new HSUnitConversion(MMOLL_TO_MGDL));
        mConversionMap.put(UNITS.MMOLL.getValue(), unitMap);
        //mgdl
        unitMap = new HashMap<>();
        unitMap.put(UNITS.MMOLL.getValue(), new HSUnitConversion(MGDL_TO_MMOLL));
        mConversionMap.put(UNITS.MGDL.getValue(), unitMap);

    }

    /**
     * Method for rounding a measure to one decimal.
     *
     * @param measure the measure to round
     * @return the value with one decimal
     */
    public static double round(double measure){
        // Math.round rounds halves up toward positive infinity: 2.25 gives 2.3, but -2.25 gives
        // -2.2.
        return Math.round(measure * DECIMAL_ROUND) / DECIMAL_ROUND;
    }

    /**
     * Helper method for converting database break down records into a specified unit format.
     * @param unitDB the unit to translate.
     * @param unitDisplay the unit to translate to.
     * @param value the value to translate.
     * @param rounding whether the converted value is rounded to one decimal.
     * @return the converted value in {@code unitDisplay} format.
     */
    public static double convertInDouble(String unitDB, String unitDisplay, double value, boolean rounding){

        // Same units return the value unrounded, even when rounding is requested.
        if (unitDB.equals(unitDisplay))
            return value;

        Map<String, HSUnitConversion> fromUnitMap = mConversionMap.get(unitDB);
        if (fromUnitMap != null) {
            HSUnitConversion toUnitConvesion = fromUnitMap.get(unitDisplay);
            if (toUnitConvesion != null)
                return toUnitConvesion.convert(value, rounding);
        }

        // Unknown unit pairs also return the value unchanged and unrounded.
        return value;
    }

    /**
     * Helper method for converting database break down records into a specified unit format.
     * @param unitDB the unit to translate.
     * @param unitDisplay the unit to translate to.
     * @param value the value to translate.
     * @return the converted value in {@code unitDisplay} format (rounded to 1 decimal).
     * @deprecated use {@code convertInDouble(String unitDB, String unitDisplay, double value, boolean rounding)}
     */
    @Deprecated
    public static double convertInDouble(String unitDB, String unitDisplay, double value){
        return convertInDouble(unitDB, unitDisplay, value, true);
    }

    /**
     * Helper method for converting database break down records into a specified unit format.
     * @param unitDB the unit to translate.
     * @param unitDisplay the unit to translate to.
     * @param value the value to translate.
     * @return the converted value in {@code unitDisplay} format as a string.
     */
    public static String convertInString(String unitDB, String unitDisplay, double value){

        // Unlike convertInDouble, equal units still round to one decimal here.
        if (unitDB.equals(unitDisplay))
            return String.valueOf(round(value));

        Map<String, HSUnitConversion> fromUnitMap = mConversionMap.get(unitDB);
        if (fromUnitMap != null) {
            HSUnitConversion toUnitConvesion = fromUnitMap.get(unitDisplay);
            if (toUnitConvesion != null)
                return toUnitConvesion.convertInString(value);
        }
        // Unknown pairs are returned unrounded as text.
        return String.valueOf(value);
    }

    public static class HSUnitConversion {

        private double mMultiplier;

        public HSUnitConversion() {
            // Leaves the multiplier at 0; the temperature subclasses use this constructor because
            // they override convert.
            mMultiplier = 0;
        }

        public HSUnitConversion(double multiplier) {
            mMultiplier = multiplier;
        }

        @Deprecated
        public double convert(double value) {
            return convert(value, true);
        }

        public double convert(double value, boolean rounding) {
            value *= mMultiplier;

            if (rounding) value = round(value);

            return value;
        }

        public String convertInString(double value) {
            // Calls the overridable convert(double), so the temperature subclasses apply their own
            // formula here, always rounded.
            double converted = convert(value);
            return String.valueOf(converted);
        }
    }

    public static class AnyToFtConversion extends HSUnitConversion {

        public AnyToFtConversion(double multiplier) {
            super(multiplier);
        }

        @Override
        public String convertInString(double cm) {
            // Rounded to the nearest whole inch before splitting. Example: 175 cm gives 5.7415 ft,
            // which is 69 in, formatting as 5 ft 9 in.
            double value = Math.round(convert(cm, false) * 12.0d) / 12.0d;

            return formatHeightValue(value);
        }

    }

    public static class HSFToCConversion extends HSUnitConversion {

        @Override
        public double convert(double f) {
            return convert(f, true);
        }

        @Override
        public double convert(double f, boolean rounding) {
            // Example: 98.6 F minus 32 gives 66.6, and 66.6 / 1.8 gives 37.0 C.
            f -= 32d;
            f /= 1.8d;

            if (rounding) f = round(f);

            return f;
        }
    }

    public static class HSCToFConversion extends HSUnitConversion {

        @Override
        public double convert(double c) {
            return convert(c, true);
        }

        @Override
        public double convert(double c, boolean rounding) {
            // Example: 37 C times 1.8 gives 66.6, plus 32 gives 98.6 F.
            c *= 1.8d;
            c += 32.0d;

            if (rounding) c = round(c);

            return c;
        }

    }

    public static String formatHeightValue(double heightCmInFt) {
        // Whole feet come from floor; the fractional foot times 12 is rounded to inches. With
        // whole-inch input such as 5.75 this gives 0.75 * 12 = 9, keeping inches within 0..11.
        int feet = (int)Math.floor(heightCmInFt);
        heightCmInFt -= feet;
        int inch = (int)Math.round(heightCmInFt * 12.0d);

        return String.format(
                AndroidApplication.getInstance().getString(R.string.storylines_feet_inches_format),
                String.valueOf(feet),
                String.valueOf(inch)
        );
    }

}
