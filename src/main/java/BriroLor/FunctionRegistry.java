/*
 * Resolves spreadsheet function names to shared ScalarFunction objects. Each upper-case name
 * constant is paired with one static instance field, and the static initializer enters every pair
 * into functionsByName once, when the class is first initialized. lookupFunction upper-cases the
 * caller's text before the map lookup, so "sum", "Sum" and "SUM" all reach the entry stored under
 * "SUM". Static initializers run in source order, so the name constants, the instances and the map
 * all exist before the block that fills the map runs. The instance fields are package-visible, so
 * other code can also use a specific function directly without a name lookup.
 */
package BriroLor;

// Registry of spreadsheet functions by name.
/*package*/
class FunctionRegistry
{
    /**
     * Date and time names. Every key must be written fully in upper case, because lookupFunction
     * upper-cases its input before the lookup. A key holding any lower-case letter could never be
     * matched.
     */
    private static final String DATE_NAME = "DATE";
    private static final String DATEVALUE_NAME = "DATEVALUE";
    private static final String DAY_NAME = "DAY";
    private static final String DAYS360_NAME = "DAYS360";
    private static final String EDATE_NAME = "EDATE";
    private static final String EOMONTH_NAME = "EOMONTH";
    private static final String HOUR_NAME = "HOUR";
    private static final String MINUTE_NAME = "MINUTE";
    private static final String MONTH_NAME = "MONTH";
    private static final String NOW_NAME = "NOW";
    private static final String SECOND_NAME = "SECOND";
    private static final String TIME_NAME = "TIME";
    private static final String TIMEVALUE_NAME = "TIMEVALUE";
    private static final String TODAY_NAME = "TODAY";
    private static final String WEEKDAY_NAME = "WEEKDAY";
    private static final String WEEKNUM_NAME = "WEEKNUM";
    private static final String YEAR_NAME = "YEAR";
    
    /**
     * The dot in this key is part of the name and is matched literally; upper-casing leaves it
     * unchanged, so "error.type" becomes "ERROR.TYPE" and matches.
     */
    private static final String ERROR_TYPE_NAME = "ERROR.TYPE";
    private static final String ISBLANK_NAME = "ISBLANK";
    private static final String ISERR_NAME = "ISERR";
    private static final String ISERROR_NAME = "ISERROR";
    private static final String ISEVEN_NAME = "ISEVEN";
    private static final String ISLOGICAL_NAME = "ISLOGICAL";
    private static final String ISNA_NAME = "ISNA";
    private static final String ISNONTEXT_NAME = "ISNONTEXT";
    private static final String ISNUMBER_NAME = "ISNUMBER";
    private static final String ISODD_NAME = "ISODD";
    private static final String ISREF_NAME = "ISREF";
    private static final String ISTEXT_NAME = "ISTEXT";
    /**
     * A single-character key is matched exactly like the longer ones; upper-casing "n" gives "N",
     * which finds this entry.
     */
    private static final String N_NAME = "N";
    private static final String NA_NAME = "NA";
    private static final String TYPE_NAME = "TYPE";
    
    /**
     * TRUE and FALSE are registered as ordinary named functions, so a caller that resolves "true"
     * through lookupFunction gets trueFunction back, the same as for any other name.
     */
    private static final String AND_NAME = "AND";
    private static final String FALSE_NAME = "FALSE";
    private static final String IF_NAME = "IF";
    private static final String NOT_NAME = "NOT";
    private static final String OR_NAME = "OR";
    private static final String TRUE_NAME = "TRUE";
    
    /**
     * Reference and lookup names; these are paired with the ADDRESS through VLOOKUP instances
     * declared first in the instance list below.
     */
    private static final String ADDRESS_NAME = "ADDRESS";
    private static final String CHOOSE_NAME = "CHOOSE";
    private static final String COLUMN_NAME = "COLUMN";
    private static final String COLUMNS_NAME = "COLUMNS";
    private static final String HLOOKUP_NAME = "HLOOKUP";
    private static final String INDEX_NAME = "INDEX";
    private static final String ROW_NAME = "ROW";
    private static final String ROWS_NAME = "ROWS";
    private static final String VLOOKUP_NAME = "VLOOKUP";
    
    /**
     * Mathematical and trigonometric names. This group includes the SUM family, so SUMIF,
     * SUMPRODUCT and the SUMX variants are separate keys, each with its own instance, not variants
     * of one entry.
     */
    private static final String ABS_NAME = "ABS";
    private static final String ACOS_NAME = "ACOS";
    private static final String ACOSH_NAME = "ACOSH";
    private static final String ASIN_NAME = "ASIN";
    private static final String ASINH_NAME = "ASINH";
    private static final String ATAN_NAME = "ATAN";
    private static final String ATAN2_NAME = "ATAN2";
    private static final String ATANH_NAME = "ATANH";
    private static final String CEILING_NAME = "CEILING";
    private static final String COMBIN_NAME = "COMBIN";
    private static final String COS_NAME = "COS";
    private static final String COSH_NAME = "COSH";
    private static final String DEGREES_NAME = "DEGREES";
    private static final String EVEN_NAME = "EVEN";
    private static final String EXP_NAME = "EXP";
    private static final String FACT_NAME = "FACT";
    private static final String FACTDOUBLE_NAME = "FACTDOUBLE";
    private static final String FLOOR_NAME = "FLOOR";
    private static final String GCD_NAME = "GCD";
    private static final String INT_NAME = "INT";
    private static final String LCM_NAME = "LCM";
    private static final String LN_NAME = "LN";
    private static final String LOG_NAME = "LOG";
    private static final String LOG10_NAME = "LOG10";
    private static final String MOD_NAME = "MOD";
    private static final String ODD_NAME = "ODD";
    private static final String PI_NAME = "PI";
    private static final String POWER_NAME = "POWER";
    private static final String PRODUCT_NAME = "PRODUCT";
    private static final String QUOTIENT_NAME = "QUOTIENT";
    private static final String RADIANS_NAME = "RADIANS";
    private static final String RAND_NAME = "RAND";
    private static final String RANDBETWEEN_NAME = "RANDBETWEEN";
    private static final String ROUND_NAME = "ROUND";
    private static final String ROUNDDOWN_NAME = "ROUNDDOWN";
    private static final String ROUNDUP_NAME = "ROUNDUP";
    private static final String SERIESSUM_NAME = "SERIESSUM";
    private static final String SIGN_NAME = "SIGN";
    private static final String SIN_NAME = "SIN";
    private static final String SINH_NAME = "SINH";
    private static final String SQRT_NAME = "SQRT";
    private static final String SQRTPI_NAME = "SQRTPI";
    private static final String SUBTOTAL_NAME = "SUBTOTAL";
    private static final String SUM_NAME = "SUM";
    private static final String SUMIF_NAME = "SUMIF";
    private static final String SUMPRODUCT_NAME = "SUMPRODUCT";
    private static final String SUMSQ_NAME = "SUMSQ";
    private static final String SUMX2MY2_NAME = "SUMX2MY2";
    private static final String SUMX2PY2_NAME = "SUMX2PY2";
    private static final String SUMXMY2_NAME = "SUMXMY2";
    private static final String TAN_NAME = "TAN";
    private static final String TANH_NAME = "TANH";
    private static final String TRUNC_NAME = "TRUNC";
    
    /**
     * Statistical names. They are kept apart from the math group here only for grouping; all
     * groups go into the same single map.
     */
    private static final String AVERAGE_NAME = "AVERAGE";
    private static final String COUNT_NAME = "COUNT";
    private static final String COUNTA_NAME = "COUNTA";
    private static final String COUNTBLANK_NAME = "COUNTBLANK";
    private static final String COUNTIF_NAME = "COUNTIF";
    private static final String MAX_NAME = "MAX";
    private static final String MIN_NAME = "MIN";
    private static final String VAR_NAME = "VAR";
    private static final String VARP_NAME = "VARP";
    
    /**
     * Text names. Several keys in this group are paired with classes whose names differ from the
     * key, so a maintainer must follow the put calls, not the class names, to see what a key
     * resolves to.
     */
    private static final String CHAR_NAME = "CHAR";
    private static final String CLEAN_NAME = "CLEAN";
    private static final String CODE_NAME = "CODE";
    private static final String CONCATENATE_NAME = "CONCATENATE";
    private static final String DOLLAR_NAME = "DOLLAR";
    private static final String EXACT_NAME = "EXACT";
    private static final String FIND_NAME = "FIND";
    private static final String FIXED_NAME = "FIXED";
    private static final String LEFT_NAME = "LEFT";
    private static final String LEN_NAME = "LEN";
    private static final String LOWER_NAME = "LOWER";
    private static final String MID_NAME = "MID";
    private static final String PROPER_NAME = "PROPER";
    private static final String REPLACE_NAME = "REPLACE";
    private static final String REPT_NAME = "REPT";
    private static final String RIGHT_NAME = "RIGHT";
    private static final String SEARCH_NAME = "SEARCH";
    private static final String SUBSTITUTE_NAME = "SUBSTITUTE";
    private static final String T_NAME = "T";
    private static final String TRIM_NAME = "TRIM";
    private static final String UPPER_NAME = "UPPER";
    private static final String VALUE_NAME = "VALUE";
    
    /**
     * Each function object is created once, during class initialization, and is shared by the map
     * entry and by any code that reads these fields directly. Because the fields are final, the
     * map and the direct references cannot drift apart after initialization.
     */
    static final ScalarFunction addressFunction = new AddressFunction();
    static final ScalarFunction chooseFunction = new ChooseFunction();
    static final ScalarFunction columnFunction = new ColumnFunction();
    static final ScalarFunction columnsFunction = new ColumnsFunction();
    static final ScalarFunction indexFunction = new IndexFunction();
    static final ScalarFunction rowFunction = new RowFunction();
    static final ScalarFunction rowsFunction = new RowsFunction();
    static final ScalarFunction hlookupFunction = new HlookupFunction();
    static final ScalarFunction vlookupFunction = new VlookupFunction();
    static final ScalarFunction errorTypeFunction = new ErrorTypeFunction();
    static final ScalarFunction isBlankFunction = new IsBlankFunction();
    static final ScalarFunction isErrFunction = new IsErrFunction();
    static final ScalarFunction isEvenFunction = new IsEvenFunction();
    static final ScalarFunction isErrorFunction = new IsErrorFunction();
    static final ScalarFunction isLogicalFunction = new IsLogicalFunction();
    static final ScalarFunction isNaFunction = new IsNaFunction();
    static final ScalarFunction isNonTextFunction = new IsNonTextFunction();
    static final ScalarFunction isNumberFunction = new IsNumberFunction();
    static final ScalarFunction isOddFunction = new IsOddFunction();
    static final ScalarFunction isRefFunction = new IsRefFunction();
    static final ScalarFunction isTextFunction = new IsTextFunction();
    static final ScalarFunction nFunction = new NFunction();
    static final ScalarFunction naFunction = new NaFunction();
    static final ScalarFunction typeFunction = new TypeFunction();
    static final ScalarFunction dateFunction = new DateFunction();
    static final ScalarFunction dateValueFunction = new DateValueFunction();
    static final ScalarFunction dayFunction = new DayFunction();
    static final ScalarFunction days360Function = new Days360Function();
    static final ScalarFunction edateFunction = new EdateFunction();
    static final ScalarFunction eomonthFunction = new EomonthFunction();
    static final ScalarFunction hourFunction = new HourFunction();
    static final ScalarFunction minuteFunction = new MinuteFunction();
    static final ScalarFunction monthFunction = new MonthFunction();
    static final ScalarFunction nowFunction = new NowFunction();
    static final ScalarFunction secondFunction = new SecondFunction();
    static final ScalarFunction timeFunction = new TimeFunction();
    static final ScalarFunction timeValueFunction = new TimeValueFunction();
    static final ScalarFunction todayFunction = new TodayFunction();
    static final ScalarFunction weekdayFunction = new WeekdayFunction();
    static final ScalarFunction weekNumFunction = new WeekNumFunction();
    static final ScalarFunction yearFunction = new YearFunction();
    static final ScalarFunction absFunction = new AbsFunction();
    static final ScalarFunction acosFunction = new AcosFunction();
    static final ScalarFunction acoshFunction = new AcoshFunction();
    static final ScalarFunction asinFunction = new AsinFunction();
    static final ScalarFunction asinhFunction = new AsinhFunction();
    static final ScalarFunction atanFunction = new AtanFunction();
    static final ScalarFunction atan2Function = new Atan2Function();
    static final ScalarFunction atanhFunction = new AtanhFunction();
    static final ScalarFunction averageFunction = new AverageFunction();
    static final ScalarFunction ceilingFunction = new CeilingFunction();
    static final ScalarFunction combinFunction = new CombinFunction();
    static final ScalarFunction cosFunction = new CosFunction();
    static final ScalarFunction coshFunction = new CoshFunction();
    static final ScalarFunction sumFunction = new SumFunction();
    static final ScalarFunction sumIfFunction = new SumIfFunction();
    static final ScalarFunction sumProductFunction = new SumProductFunction();
    static final ScalarFunction sumSqFunction = new SumSqFunction();
    static final ScalarFunction sumX2MY2Function = new SumX2MY2Function();
    static final ScalarFunction sumX2PY2Function = new SumX2PY2Function();
    static final ScalarFunction sumXMY2Function = new SumXMY2Function();
    static final ScalarFunction degreesFunction = new DegreesFunction();
    static final ScalarFunction evenFunction = new EvenFunction();
    static final ScalarFunction expFunction = new ExpFunction();
    /**
     * The key FACT is bound to a FactorialFunction instance through this field; the class name is
     * not derived from the key.
     */
    static final ScalarFunction factFunction = new FactorialFunction();
    static final ScalarFunction factDoubleFunction = new FactDoubleFunction();
    static final ScalarFunction floorFunction = new FloorFunction();
    static final ScalarFunction gcdFunction = new GcdFunction();
    static final ScalarFunction intFunction = new IntFunction();
    static final ScalarFunction lcmFunction = new LcmFunction();
    static final ScalarFunction lnFunction = new LnFunction();
    static final ScalarFunction logFunction = new LogFunction();
    static final ScalarFunction log10Function = new Log10Function();
    static final ScalarFunction modFunction = new ModFunction();
    static final ScalarFunction oddFunction = new OddFunction();
    static final ScalarFunction piFunction = new PiFunction();
    static final ScalarFunction powerFunction = new PowerFunction();
    static final ScalarFunction productFunction = new ProductFunction();
    static final ScalarFunction quotientFunction = new QuotientFunction();
    static final ScalarFunction radiansFunction = new RadiansFunction();
    static final ScalarFunction randFunction = new RandFunction();
    static final ScalarFunction randBetweenFunction = new RandBetweenFunction();
    static final ScalarFunction roundFunction = new RoundFunction();
    static final ScalarFunction roundDownFunction = new RoundDownFunction();
    static final ScalarFunction roundUpFunction = new RoundUpFunction();
    static final ScalarFunction seriesSumFunction = new SeriesSumFunction();
    static final ScalarFunction signFunction = new SignFunction();
    static final ScalarFunction sinFunction = new SinFunction();
    static final ScalarFunction sinhFunction = new SinhFunction();
    static final ScalarFunction sqrtFunction = new SqrtFunction();
    static final ScalarFunction sqrtPiFunction = new SqrtPiFunction();
    static final ScalarFunction tanFunction = new TanFunction();
    static final ScalarFunction tanhFunction = new TanhFunction();
    static final ScalarFunction truncFunction = new TruncFunction();
    static final ScalarFunction andFunction = new AndFunction();
    static final ScalarFunction ifFunction = new IfFunction();
    static final ScalarFunction trueFunction = new TrueFunction();
    static final ScalarFunction falseFunction = new FalseFunction();
    static final ScalarFunction orFunction = new OrFunction();
    static final ScalarFunction notFunction = new NotFunction();
    static final ScalarFunction countFunction = new CountFunction();
    static final ScalarFunction countAFunction = new CountAFunction();
    static final ScalarFunction countBlankFunction = new CountBlankFunction();
    static final ScalarFunction countIfFunction = new CountIfFunction();
    static final ScalarFunction maxFunction = new MaxFunction();
    static final ScalarFunction minFunction = new MinFunction();
    static final ScalarFunction dummyFunction = new DummyFunction();
    static final ScalarFunction dummy2Function = new Dummy2Function();
    static final ScalarFunction subtotalFunction = new SubtotalFunction();
    static final ScalarFunction varFunction = new VarFunction();
    static final ScalarFunction varPFunction = new VarPFunction();
    static final ScalarFunction trimFunction = new TrimFunction();
    static final ScalarFunction midFunction = new MidFunction();
    static final ScalarFunction leftFunction = new LeftFunction();
    static final ScalarFunction rightFunction = new RightFunction();
    static final ScalarFunction charFunction = new CharFunction();
    static final ScalarFunction cleanFunction = new CleanFunction();
    static final ScalarFunction concatenateFunction = new ConcatenateFunction();
    static final ScalarFunction exactFunction = new ExactFunction();
    static final ScalarFunction lenFunction = new LenFunction();
    static final ScalarFunction lowerFunction = new LowerFunction();
    static final ScalarFunction upperFunction = new UpperFunction();
    static final ScalarFunction replaceFunction = new ReplaceFunction();
    static final ScalarFunction findFunction = new FindFunction();
    static final ScalarFunction properFunction = new ProperFunction();
    static final ScalarFunction reptFunction = new ReptFunction();
    static final ScalarFunction substituteFunction = new SubstituteFunction();
    /**
     * The key T is bound through this field to a TextFunction instance, as the put under T_NAME
     * shows.
     */
    static final ScalarFunction tFunction = new TextFunction();
    static final ScalarFunction valueFunction = new ValueFunction();
    static final ScalarFunction fixedFunction = new FixedFunction();
    static final ScalarFunction dollarFunction = new DollarFunction();
    /**
     * The key CODE is bound through this field to a CharCodeFunction instance, not to a class
     * named after the key.
     */
    static final ScalarFunction codeFunction = new CharCodeFunction();
    static final ScalarFunction searchFunction = new SearchFunction();
    
    /**
     * This declaration must stay above the static block. Java rejects a static initializer that
     * reads a static field by simple name before the field's declaration, and the field must
     * already hold a map when the first put runs.
     */
    private static DependencyMap<String, ScalarFunction> functionsByName = new DependencyMap<String, ScalarFunction>();
    
    /**
     * Runs once per class load, after every field initializer above has run. Each put pairs one
     * name constant with its matching instance field. A new function must therefore get three
     * things: a name constant, an instance field and a put here. If the put is left out,
     * lookupFunction cannot reach the new function by name.
     */
    static
    {
        // The puts follow their own grouping, not the order of the name constants. For example,
        // the reference functions come first here, while the date names come first among the
        // constants. Each key is distinct, so the order only affects how the list reads.
        functionsByName.put(ADDRESS_NAME, addressFunction);
        functionsByName.put(CHOOSE_NAME, chooseFunction);
        functionsByName.put(COLUMN_NAME, columnFunction);
        functionsByName.put(COLUMNS_NAME, columnsFunction);
        functionsByName.put(INDEX_NAME, indexFunction);
        functionsByName.put(ROW_NAME, rowFunction);
        functionsByName.put(ROWS_NAME, rowsFunction);
        functionsByName.put(VLOOKUP_NAME, vlookupFunction);
        functionsByName.put(HLOOKUP_NAME, hlookupFunction);
        functionsByName.put(ERROR_TYPE_NAME, errorTypeFunction);
        functionsByName.put(ISBLANK_NAME, isBlankFunction);
        functionsByName.put(ISERR_NAME, isErrFunction);
        functionsByName.put(ISEVEN_NAME, isEvenFunction);
        functionsByName.put(ISERROR_NAME, isErrorFunction);
        functionsByName.put(ISLOGICAL_NAME, isLogicalFunction);
        functionsByName.put(ISNA_NAME, isNaFunction);
        functionsByName.put(ISNONTEXT_NAME, isNonTextFunction);
        functionsByName.put(ISNUMBER_NAME, isNumberFunction);
        functionsByName.put(ISODD_NAME, isOddFunction);
        functionsByName.put(ISREF_NAME, isRefFunction);
        functionsByName.put(ISTEXT_NAME, isTextFunction);
        functionsByName.put(N_NAME, nFunction);
        functionsByName.put(NA_NAME, naFunction);
        functionsByName.put(TYPE_NAME, typeFunction);
        functionsByName.put(DATE_NAME, dateFunction);
        functionsByName.put(DATEVALUE_NAME, dateValueFunction);
        functionsByName.put(DAY_NAME, dayFunction);
        functionsByName.put(DAYS360_NAME, days360Function);
        functionsByName.put(EDATE_NAME, edateFunction);
        functionsByName.put(EOMONTH_NAME, eomonthFunction);
        functionsByName.put(HOUR_NAME, hourFunction);
        functionsByName.put(MINUTE_NAME, minuteFunction);
        functionsByName.put(MONTH_NAME, monthFunction);
        functionsByName.put(NOW_NAME, nowFunction);
        functionsByName.put(SECOND_NAME, secondFunction);
        functionsByName.put(TIME_NAME, timeFunction);
        functionsByName.put(TIMEVALUE_NAME, timeValueFunction);
        functionsByName.put(TODAY_NAME, todayFunction);
        functionsByName.put(WEEKDAY_NAME, weekdayFunction);
        functionsByName.put(WEEKNUM_NAME, weekNumFunction);
        functionsByName.put(YEAR_NAME, yearFunction);
        functionsByName.put(ABS_NAME, absFunction);
        functionsByName.put(ACOS_NAME, acosFunction);
        functionsByName.put(ACOSH_NAME, acoshFunction);
        functionsByName.put(ASIN_NAME, asinFunction);
        functionsByName.put(ASINH_NAME, asinhFunction);
        functionsByName.put(ATAN_NAME, atanFunction);
        functionsByName.put(ATAN2_NAME, atan2Function);
        functionsByName.put(ATANH_NAME, atanhFunction);
        functionsByName.put(AVERAGE_NAME, averageFunction);
        functionsByName.put(CEILING_NAME, ceilingFunction);
        functionsByName.put(COMBIN_NAME, combinFunction);
        functionsByName.put(COS_NAME, cosFunction);
        functionsByName.put(COSH_NAME, coshFunction);
        // SUM and its variants are registered next to the other math entries. Each variant is a
        // separate key, so, for example, "sumsq" resolves through SUMSQ_NAME to sumSqFunction
        // rather than to sumFunction.
        functionsByName.put(SUM_NAME, sumFunction);
        functionsByName.put(SUMIF_NAME, sumIfFunction);
        functionsByName.put(SUMPRODUCT_NAME, sumProductFunction);
        functionsByName.put(SUMSQ_NAME, sumSqFunction);
        functionsByName.put(SUMX2MY2_NAME, sumX2MY2Function);
        functionsByName.put(SUMX2PY2_NAME, sumX2PY2Function);
        functionsByName.put(SUMXMY2_NAME, sumXMY2Function);
        functionsByName.put(DEGREES_NAME, degreesFunction);
        functionsByName.put(EVEN_NAME, evenFunction);
        functionsByName.put(EXP_NAME, expFunction);
        functionsByName.put(FACT_NAME, factFunction);
        functionsByName.put(FACTDOUBLE_NAME, factDoubleFunction);
        functionsByName.put(FLOOR_NAME, floorFunction);
        functionsByName.put(GCD_NAME, gcdFunction);
        functionsByName.put(INT_NAME, intFunction);
        functionsByName.put(LCM_NAME, lcmFunction);
        functionsByName.put(LN_NAME, lnFunction);
        functionsByName.put(LOG_NAME, logFunction);
        functionsByName.put(LOG10_NAME, log10Function);
        functionsByName.put(MOD_NAME, modFunction);
        functionsByName.put(ODD_NAME, oddFunction);
        functionsByName.put(PI_NAME, piFunction);
        functionsByName.put(POWER_NAME, powerFunction);
        functionsByName.put(PRODUCT_NAME, productFunction);
        functionsByName.put(QUOTIENT_NAME, quotientFunction);
        functionsByName.put(RADIANS_NAME, radiansFunction);
        functionsByName.put(RAND_NAME, randFunction);
        functionsByName.put(RANDBETWEEN_NAME, randBetweenFunction);
        functionsByName.put(ROUND_NAME, roundFunction);
        functionsByName.put(ROUNDDOWN_NAME, roundDownFunction);
        functionsByName.put(ROUNDUP_NAME, roundUpFunction);
        functionsByName.put(SERIESSUM_NAME, seriesSumFunction);
        functionsByName.put(SIGN_NAME, signFunction);
        functionsByName.put(SIN_NAME, sinFunction);
        functionsByName.put(SINH_NAME, sinhFunction);
        functionsByName.put(SQRT_NAME, sqrtFunction);
        functionsByName.put(SQRTPI_NAME, sqrtPiFunction);
        functionsByName.put(TAN_NAME, tanFunction);
        functionsByName.put(TANH_NAME, tanhFunction);
        functionsByName.put(TRUNC_NAME, truncFunction);
        functionsByName.put(AND_NAME, andFunction);
        functionsByName.put(IF_NAME, ifFunction);
        functionsByName.put(TRUE_NAME, trueFunction);
        functionsByName.put(FALSE_NAME, falseFunction);
        functionsByName.put(OR_NAME, orFunction);
        functionsByName.put(NOT_NAME, notFunction);
        functionsByName.put(MAX_NAME, maxFunction);
        functionsByName.put(MIN_NAME, minFunction);
        functionsByName.put(COUNT_NAME, countFunction);
        functionsByName.put(COUNTA_NAME, countAFunction);
        functionsByName.put(COUNTBLANK_NAME, countBlankFunction);
        functionsByName.put(COUNTIF_NAME, countIfFunction);
        functionsByName.put(VAR_NAME, varFunction);
        functionsByName.put(VARP_NAME, varPFunction);
        functionsByName.put(SUBTOTAL_NAME, subtotalFunction);
        // The text functions are registered last. This places them after every other group, but
        // lookups by name do not depend on where a put sits in the block.
        functionsByName.put(TRIM_NAME, trimFunction);
        functionsByName.put(MID_NAME, midFunction);
        functionsByName.put(LEFT_NAME, leftFunction);
        functionsByName.put(RIGHT_NAME, rightFunction);
        functionsByName.put(CHAR_NAME, charFunction);
        functionsByName.put(CLEAN_NAME, cleanFunction);
        functionsByName.put(CONCATENATE_NAME, concatenateFunction);
        functionsByName.put(EXACT_NAME, exactFunction);
        functionsByName.put(LEN_NAME, lenFunction);
        functionsByName.put(LOWER_NAME, lowerFunction);
        functionsByName.put(UPPER_NAME, upperFunction);
        functionsByName.put(REPLACE_NAME, replaceFunction);
        functionsByName.put(FIND_NAME, findFunction);
        functionsByName.put(PROPER_NAME, properFunction);
        functionsByName.put(REPT_NAME, reptFunction);
        functionsByName.put(SUBSTITUTE_NAME, substituteFunction);
        functionsByName.put(T_NAME, tFunction);
        functionsByName.put(VALUE_NAME, valueFunction);
        functionsByName.put(FIXED_NAME, fixedFunction);
        functionsByName.put(DOLLAR_NAME, dollarFunction);
        functionsByName.put(CODE_NAME, codeFunction);
        functionsByName.put(SEARCH_NAME, searchFunction);
    }
    
    /**
     * Normalizes the name and queries the map. For example, "vlookup" becomes "VLOOKUP", which was
     * stored with vlookupFunction, and "Error.Type" becomes "ERROR.TYPE". A null name throws
     * NullPointerException from toUpperCase before the map is consulted.
     */
    public static ScalarFunction lookupFunction(final String functionName)
    {
        // Upper-casing is the only normalization applied. Surrounding spaces or other characters
        // are kept, so the text must match a key exactly apart from letter case.
        final String functionNameIn = functionName.toUpperCase();
        return functionsByName.get(functionNameIn);
    }
}
