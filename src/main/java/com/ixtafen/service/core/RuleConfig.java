/*
 * Evaluates a JSON rule document against facts about the running app and resolves each named
 * parameter to one of its conditional values. load first restores saved A/B test assignments. It
 * then fills the variables map with built-in facts and rule-defined random draws, evaluates each
 * named filter into filterResults, and finally walks every parameter's conditional_values, keeping
 * the first entry whose listed filters all passed. Conditions are JSON objects whose keys are
 * variable names or $and/$or/$not, with operators such as $gte, $in or $between dispatched by the
 * variable's ValueType. All state lives in static maps kept between calls, and random draws and
 * A/B assignments are written to SharedPreferences so they stay fixed on later loads.
 */
package com.ixtafen.service.core;

import androidx.annotation.Keep;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.info.ValueInfo;
import com.vdurmont.semver4j.Semver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
abstract class RuleConfig {

    /**
     * Read once when the class loads; supplies the current and first version names and the
     * first-install date used by the built-in variables.
     */
    private static final AppInfo appInfo = IxtafenCore.getAppInfo();

    /**
     * Maps a variable name to its VariableInfo; loadVariables only puts entries and never clears,
     * so names from earlier rules stay visible to later conditions.
     */
    @SuppressWarnings("rawtypes")
    private final static Map variables = new HashMap();
    /**
     * Maps a filter name to its evaluated outcome for checkFilters; a name with no entry counts as
     * failing.
     */
    private final static Map<String, Boolean> filterResults = new HashMap<>();
    @SuppressWarnings("rawtypes")
    private final static Map parameters = new HashMap();
    /**
     * Keyed by parameter name rather than experiment name; each entry holds the "exp_variant" plan
     * that parameter joined, so chooseValue can keep a device in one variant.
     */
    private final static Map<String, ABTestInfo> abTests = new HashMap<>();

    /**
     * Writes the whole map as one JSON object keyed like the map, replacing the stored string; an
     * empty map writes nothing and leaves any earlier history in place.
     */
    private static void saveAbTestHistory() {
        if (!abTests.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            for (String name : abTests.keySet()) {
                ABTestInfo abTest = abTests.get(name);
                if (abTest == null) {
                    continue;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("name", abTest.name);
                    object.put("plan", abTest.plan);
                    object.put("filter", abTest.filter);
                    jsonObject.put(name, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferencesHelper.setValue("ixtafen_service_ab_test_history", jsonObject.toString());
        }
    }

    /**
     * Restores only while the map is empty, so only the first load in a process reads storage;
     * later loads keep the in-memory map, which already holds assignments made since.
     */
    private static void loadAbTestHistory() {
        if (!abTests.isEmpty()) {
            return;
        }
        String s = SharedPreferencesHelper.getValue("ixtafen_service_ab_test_history", null);
        if (s != null) {
            try {
                // A malformed stored entry throws and stops the loop, keeping the entries read
                // before it.
                JSONObject jsonObject = new JSONObject(s);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject object = jsonObject.getJSONObject(key);
                    // Absent fields become null instead of throwing, so partly filled history
                    // entries still restore.
                    String name = getStringOrNull(object, "name");
                    String plan = getStringOrNull(object, "plan");
                    String filter = getStringOrNull(object, "filter");
                    ABTestInfo abTest = new ABTestInfo();
                    abTest.name = name;
                    abTest.plan = plan;
                    abTest.filter = filter;
                    abTests.put(key, abTest);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key prefix matches getFloat and getInt, so a value drawn in loadVariables is found again
     * by the same variable name.
     */
    private static void saveFloat(String key, float defValue) {
        SharedPreferencesHelper.setValue("com.service.value_" + key, defValue);
    }

    /**
     * An unknown operator yields false; for example value1 5, value2 3 and "$gt" give true.
     */
    private static boolean compareInt(int value1, int value2, String operator) {
        switch (operator) {
            case "$gte":
                return value1 >= value2;
            case "$lte":
                return value1 <= value2;
            case "$gt":
                return value1 > value2;
            case "$lt":
                return value1 < value2;
            case "$ne":
                return value1 != value2;
            case "$eq":
                return value1 == value2;
        }
        return false;
    }

    private static void saveInt(String key, int defValue) {
        SharedPreferencesHelper.setValue("com.service.value_" + key, defValue);
    }

    /**
     * Same operator set as compareInt; any other operator yields false.
     */
    private static boolean compareDouble(double value1, double value2, String operator) {
        switch (operator) {
            case "$gte":
                return value1 >= value2;
            case "$lte":
                return value1 <= value2;
            case "$gt":
                return value1 > value2;
            case "$lt":
                return value1 < value2;
            case "$ne":
                return value1 != value2;
            case "$eq":
                return value1 == value2;
        }
        return false;
    }

    /**
     * Used for Date variables, which hold epoch milliseconds.
     */
    private static boolean compareLong(long date1, long date2, String operator) {
        switch (operator) {
            case "$gte":
                return date1 >= date2;
            case "$lte":
                return date1 <= date2;
            case "$gt":
                return date1 > date2;
            case "$lt":
                return date1 < date2;
            case "$ne":
                return date1 != date2;
            case "$eq":
                return date1 == date2;
        }
        return false;
    }

    /**
     * The left value comes from a variable and is cast to the Java type its ValueType implies; the
     * right value is read from JSON, often passed through String.valueOf so a JSON integer 3
     * becomes 3.0f for a Float comparison.
     */
    private static boolean compareValues(Object value1, Object value2, String operator, ValueType type) {
        switch (type) {
            case Float:
                return compareFloat((float) value1, Float.parseFloat(String.valueOf(value2)), operator);
            case Double:
                // Double-typed variables hold a float (see the "$rand" branch of loadVariables),
                // hence the float cast; an Integer or Double right side is compared as double, a
                // Float as float, and anything else, such as a string, yields false. Example:
                // 0.25f with "$lt" and 0.5 gives true.
                if (value2 instanceof Integer) {
                    return compareDouble((float) value1, Double.parseDouble(String.valueOf(value2)), operator);
                }
                if (value2 instanceof Double) {
                    return compareDouble((float) value1, Double.parseDouble(String.valueOf(value2)), operator);
                }
                if (value2 instanceof Float) {
                    return compareFloat((float) value1, Float.parseFloat(String.valueOf(value2)), operator);
                }
                return false;
            case Integer:
                // Both sides are cast to int, so the JSON value must arrive as an Integer.
                return compareInt((int) value1, (int) value2, operator);
            case Boolean:
                // The operator is not consulted here; the two objects are compared with ==.
                return value1 == value2;
            case String:
                return compareString((String) value1, (String) value2, operator);
            case Version:
                return compareVersion((String) value1, (String) value2, operator);
            // A string right side is read as yyyy-MM-dd and turned into midnight milliseconds by
            // parseDate; a Long is used as is; any other kind yields false.
            case Date:
                if (value2 instanceof String) {
                    return compareLong((long) value1, parseDate(value2.toString()), operator);
                } else if (value2 instanceof Long){
                    return compareLong((long) value1, (long) value2, operator);
                }
                return false;
        }
        return true;
    }

    /**
     * Every key is an operator and all of them must hold, so {"$gte":"1.2.0","$lt":"2.0.0"} on
     * version "1.5.0" passes both checks and returns true. Array values go to the set operators;
     * an operator whose value cannot be read is skipped rather than failing, and an empty object
     * returns true.
     */
    private static boolean matchOperators(Object value1, JSONObject object, ValueType type) {
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String operator = iterator.next();
            try {
                Object value2 = object.get(operator);
                if (value2 instanceof JSONArray) {
                    if (!matchSetOperator(value1, (JSONArray) value2, operator, type)) {
                        return false;
                    }
                } else {
                    if (!compareValues(value1, value2, operator, type)) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("checkOperator", e);
            }
        }
        return true;
    }

    /**
     * A filter given as an object is one condition set; as an array it passes when any element
     * passes, checked in order and stopping at the first match. Example:
     * [{"region":"us"},{"region":"ca"}] with region "ca" fails the first element, passes the
     * second and stores true. Only names present in this rule are overwritten, and a JSONException
     * ends the remaining filters while the debug log below still runs.
     */
    private static void loadFilters(JSONObject rule) {
        if (rule.has("filters")) {
            try {
                JSONObject filters = rule.getJSONObject("filters");
                Iterator<String> iterator = filters.keys();
                while (iterator.hasNext()) {
                    String filterName = iterator.next();
                    Object object = filters.get(filterName);
                    if (object instanceof JSONObject) {
                        Boolean value = matchConditions((JSONObject) object);
                        filterResults.put(filterName, value);
                    } else if (object instanceof JSONArray) {
                        JSONArray array = (JSONArray) object;
                        // Removing first lets the containsKey check below tell whether any element
                        // matched in this pass, rather than seeing a result from an earlier load.
                        filterResults.remove(filterName);
                        for (int i = 0; i < array.length(); i++) {
                            Boolean value = matchConditions(array.getJSONObject(i));
                            if (value) {
                                filterResults.put(filterName, value);
                                break;
                            }
                        }
                        if (!filterResults.containsKey(filterName)) {
                            filterResults.put(filterName, false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logDebugFilters();
    }

    /**
     * Truncating division by 1000, 3600 and 24 turns elapsed milliseconds into whole days, so 36
     * hours gives 1; a date in the future gives 0 or a negative count.
     */
    private static int daysSince(long date) {
        long nowTime = System.currentTimeMillis();
        long time = nowTime - date;
        time /= 1000;
        time /= 3600;
        return (int) (time /= 24);
    }

    /**
     * Each parameter must carry value_type, default_value and conditional_values; if one is
     * missing the exception ends the loop, so later parameters and the debug log are skipped while
     * earlier ones stay stored. remark is optional and becomes an empty string.
     */
    private static void loadParameters(JSONObject rule) {
        if (rule.has("parameters")) {
            try {
                JSONObject parameters = rule.getJSONObject("parameters");
                Iterator<String> iterator = parameters.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    JSONObject param = parameters.getJSONObject(name);
                    String remark = param.optString("remark");
                    String valueType = param.getString("value_type");
                    Object defaultValue = param.get("default_value");
                    JSONArray conditionalValues = param.getJSONArray("conditional_values");
                    // chooseValue never returns null, so its fields can be filled directly; the
                    // no-match result still carries default_value for callers to fall back on.
                    ValueInfo chooseValue = chooseValue(name, conditionalValues);
                    chooseValue.remark = remark;
                    chooseValue.valueType = valueType;
                    chooseValue.defaultValue = defaultValue;
                    RuleConfig.parameters.put(name, chooseValue);
                }
                logDebugParameters();
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("解析在线参数", e);
            }
        }
    }

    private static float getFloat(String key, float defValue) {
        return SharedPreferencesHelper.getValue("com.service.value_" + key, defValue);
    }

    /**
     * Copies the array into a HashSet, so duplicates collapse and order is lost; membership uses
     * equals, so the Integer 3 and the String "3" do not match each other. A read error returns
     * false.
     */
    private static boolean matchSetOperator(Object value, JSONArray setOfValues, String operator, ValueType type) {
        int length = setOfValues.length();
        try {
            Set<Object> set = new HashSet<>();
            for (int i = 0; i < length; i++) {
                Object object = setOfValues.get(i);
                set.add(object);
            }
            return matchSet(value, set, operator, type);
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("checkOperatorArray", e);
        }
        return false;
    }

    private static int getInt(String key, int defValue) {
        return SharedPreferencesHelper.getValue("com.service.value_" + key, defValue);
    }

    @SuppressWarnings("SwitchIntDef")
    private static boolean matchSet(Object value, Set<Object> set, String operator, ValueType type) {
        // "$nin" and "$notIn" are accepted as the same operator.
        switch (operator) {
            case "$in":
                return set.contains(value);
            case "$nin":
            case "$notIn":
                return !set.contains(value);
            // The first and last elements of the set's array serve as bounds, and min/max make
            // their order irrelevant: [10,1] with days 5 gives min 1, max 10 and an inclusive test
            // that returns true. Types with no case here, String and Boolean, fall to break and
            // return false.
            case "$between":
                Object[] array = set.toArray();
                Object value1 = array[0];
                Object value2 = array[array.length - 1];
                switch (type) {
                    case Float:
                        float floatValue1 = Float.parseFloat(String.valueOf(value1));
                        float floatValue2 = Float.parseFloat(String.valueOf(value2));
                        float realValue = Float.parseFloat(String.valueOf(value));
                        float minFloat = Math.min(floatValue1, floatValue2);
                        float maxFloat = Math.max(floatValue1, floatValue2);
                        return realValue >= minFloat && realValue <= maxFloat;
                    case Double:
                        double doubleValue1 = Double.parseDouble(String.valueOf(value1));
                        double doubleValue2 = Double.parseDouble(String.valueOf(value2));
                        double realDouble = Double.parseDouble(String.valueOf(value));
                        double minDouble = Math.min(doubleValue1, doubleValue2);
                        double maxDouble = Math.max(doubleValue1, doubleValue2);
                        return realDouble >= minDouble && realDouble <= maxDouble;
                    case Integer:
                        int intValue1 = Integer.parseInt(String.valueOf(value1));
                        int intValue2 = Integer.parseInt(String.valueOf(value2));
                        int realInt = Integer.parseInt(String.valueOf(value));
                        int minInt = Math.min(intValue1, intValue2);
                        int maxInt = Math.max(intValue1, intValue2);
                        return realInt >= minInt && realInt <= maxInt;
                    case Date:
                        long longValue1 = Long.parseLong(String.valueOf(value1));
                        long longValue2 = Long.parseLong(String.valueOf(value2));
                        long realDate = Long.parseLong(String.valueOf(value));
                        long minDate = Math.min(longValue1, longValue2);
                        long maxDate = Math.max(longValue1, longValue2);
                        return realDate >= minDate && realDate <= maxDate;
                    // Version bounds are ordered by comparison, like the numeric cases.
                    case Version:
                        Semver version1 = new Semver(String.valueOf(value1));
                        Semver version2 = new Semver(String.valueOf(value2));
                        Semver version = new Semver(String.valueOf(value));
                        Semver minVersion = version1.isLowerThan(version2) ? version1 : version2;
                        Semver maxVersion = version1.isLowerThan(version2) ? version2 : version1;
                        return version.isGreaterThanOrEqualTo(minVersion) && version.isLowerThanOrEqualTo(maxVersion);
                }
                break;
        }
        return false;
    }

    /**
     * Every name in the rule's "filters" array must map to true. A rule with no "filters" key
     * makes getJSONArray throw, which is caught, so it passes like an empty array does.
     */
    private static boolean checkFilters(JSONObject rule) {
        try {
            JSONArray filters = rule.getJSONArray("filters");
            for (int i = 0; i < filters.length(); i++) {
                String filterName = filters.getString(i);
                if (!filterResults.containsKey(filterName)) {
                    return  false;
                }
                Boolean filter = filterResults.get(filterName);
                if (filter == null || !filter) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Behaves exactly like matchConditions: every key in the group must hold, and an empty group
     * passes.
     */
    private static boolean matchesAll(JSONObject conditions) {
        if (!matchConditions(conditions)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the listing only when the core debug flag is set; logDebug then prints it only if the
     * service debug flag is also set.
     */
    private static void logDebugVariables() {
        if (IxtafenCore.isDebug()) {
            StringBuilder stringBuilder = new StringBuilder("【在线参数变量】\n");
            Set<String> variableNames = variables.keySet();
            for (String variableName : variableNames) {
                VariableInfo variable = (VariableInfo) variables.get(variableName);
                if (variable == null) {
                    continue;
                }
                stringBuilder
                        .append("【变量】")
                        .append(variableName)
                        .append("=")
                        .append(variable.value)
                        .append("\n");
            }
            logDebug(stringBuilder.toString());
        }
    }

    /**
     * Entries are tried in array order and the first match wins. For "abtesting" entries the plan
     * joins name and variant, so "color" and "b" give "color_b". A parameter not yet in a test
     * joins the first entry whose filters pass, and the assignment is saved. Once joined, only the
     * entry with the same plan is returned, and entries with other plans are skipped. Plain
     * entries are chosen by their filters alone. No match, or a JSON error, gives an empty
     * ValueInfo.
     */
    private static ValueInfo chooseValue(String name, JSONArray conditionalValues) {
        try {
            int length = conditionalValues.length();
            logDebug("开始遍历所有value：数量" + length);
            for (int i = 0; i < length; i++) {
                JSONObject rule = conditionalValues.getJSONObject(i);

                String valueTitle = String.valueOf(i);
                // get throws when "value" is missing, which abandons the whole loop and yields the
                // empty result.
                Object value = rule.get("value");
                String type = rule.optString("type");
                if ("abtesting".equals(type)) {
                    String exp = rule.getString("name");
                    String variant = rule.getString("variant");
                    String plan = exp + "_" + variant;

                    // The lookup uses the parameter name, so a parameter can hold only one plan no
                    // matter how many experiments list it.
                    ABTestInfo abTestName = getAbTest(name);
                    if (abTestName == null) {
                        boolean filterResult = checkFilters(rule);
                        if (filterResult) {
                            logDebug("第" + i + "个value，条件检查通过，参与ABTest:" + plan);
                            ABTestInfo abTest = new ABTestInfo();
                            abTest.plan = plan;
                            abTest.name = name;
                            // Recording and saving before returning makes the next load take the
                            // already-joined branch for this parameter.
                            abTests.put(name, abTest);
                            saveAbTestHistory();

                            ValueInfo result = new ValueInfo();
                            result.valueTitle = valueTitle;
                            result.exp = exp;
                            result.name = exp;
                            result.variant = variant;
                            result.isABTest = true;
                            result.abTestName = plan;
                            result.value = value;
                            return result;
                        } else {
                            logDebug("第" + i + "个value，条件检查不通过，继续判断下个:" + plan);
                        }
                    } else if (abTestName.plan.equals(plan)) {
                        logDebug("已参与的ABTest:" + plan);
                        ValueInfo result = new ValueInfo();
                        result.isABTest = true;
                        result.valueTitle = valueTitle;
                        result.exp = exp;
                        result.name = exp;
                        result.variant = variant;
                        result.abTestName = plan;
                        result.value = value;
                        return result;
                    } else {
                        logDebug("拒绝参与ABTest:" + plan + "，因为已参与ABTest:" + abTestName.plan);
                    }
                } else {
                    boolean isTargetValue = checkFilters(rule);
                    if (isTargetValue) {
                        logDebug("第" + i + "个value，条件检查通过");
                        ValueInfo result = new ValueInfo();
                        result.isABTest = false;
                        result.valueTitle = valueTitle;
                        result.value = value;
                        return result;
                    } else {
                        logDebug("第" + i + "个value，条件检查不通过，继续判断下个value");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("chooseFilter", e);
        }
        return new ValueInfo();
    }

    private static boolean matchesNot(JSONObject conditions) {
        return !matchConditions(conditions);
    }

    /**
     * Messages are dropped unless the service-level debug flag is set.
     */
    private static void logDebug(String message) {
        if (IxtafenServiceConfig.isDebug()) {
            IxtafenLog.logLibInfo("IxtafenService", message);
        }
    }

    /**
     * Only parameters are emptied; variables, filter results and A/B assignments stay, and
     * getParameter returns null for every name until the next load.
     */
    public static void clearParameters() {
        parameters.clear();
    }

    /**
     * A plain value is an equality or membership test; a variable that is absent, or stored as
     * null, never matches.
     */
    private static boolean matchVariable(String variableName, Object value) {
        if (variables.containsKey(variableName)) {
            VariableInfo variable = (VariableInfo) variables.get(variableName);
            if  (variable != null) {
                return matchValue(variable.value, value, variable.type);
            }
        }
        return false;
    }

    /**
     * Returns null for a name that was not loaded or was cleared.
     */
    public static ValueInfo getParameter(String parameterName) {
        if (parameters.containsKey(parameterName)) {
            return (ValueInfo) parameters.get(parameterName);
        }
        return null;
    }

    /**
     * The order matters: assignments must be restored before chooseValue consults them, variables
     * must exist before filters read them, and filter results must exist before checkFilters reads
     * them for parameters.
     */
    public static void load(JSONObject rule, boolean isTest) {
        loadAbTestHistory();
        loadVariables(rule, isTest);
        loadFilters(rule);
        loadParameters(rule);
    }

    /**
     * Uses the same two debug gates as logDebugVariables.
     */
    private static void logDebugFilters() {
        if (IxtafenCore.isDebug()) {
            StringBuilder stringBuilder = new StringBuilder("【在线参数条件】\n");
            Set<String> filterNames = filterResults.keySet();
            for (String filterName : filterNames) {
                Boolean filterResult = filterResults.get(filterName);
                if (filterResult == null) {
                    continue;
                }
                stringBuilder
                        .append("【条件】")
                        .append(filterName)
                        .append("=")
                        .append(filterResult)
                        .append("\n");
            }
            logDebug(stringBuilder.toString());
        }
    }

    /**
     * Reads yyyy-MM-dd in the default time zone and returns that day's midnight in epoch
     * milliseconds; an unparseable string gives 0.
     */
    private static long parseDate(String date) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        ((SimpleDateFormat) df).applyPattern("yyyy-MM-dd");
        try {
            Date parseDate = df.parse(date);
            if (parseDate != null) {
                return parseDate.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when the parameter has not joined any A/B test.
     */
    private static ABTestInfo getAbTest(String abTestName) {
        if (abTests.containsKey(abTestName)) {
            return abTests.get(abTestName);
        }
        return null;
    }

    /**
     * Lowercased country of the default locale, so "US" becomes "us"; a locale with no country
     * gives an empty string.
     */
    private static String getRegion() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * A JSON array means membership ($in) and any other value means equality ($eq), both under the
     * variable's type.
     */
    private static boolean matchValue(Object value1, Object value2, ValueType type) {
        if (value2 instanceof JSONArray) {
            return matchSetOperator(value1, (JSONArray) value2, "$in", type);
        } else {
            return compareValues(value1, value2, "$eq", type);
        }
    }

    /**
     * Formatting now and parsing it back in parseDate gives today's midnight, so the "date"
     * variable equals the value of a same-day yyyy-MM-dd string.
     */
    private static String getToday() {
        Date date = new Date();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        ((SimpleDateFormat) df).applyPattern("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * Each key is tested alone by wrapping it in a one-key object, returning true at the first
     * that passes; an empty group returns false, unlike matchesAll.
     */
    private static boolean matchesAny(JSONObject conditions) {
        Iterator<String> keyIterator = conditions.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                if (matchConditions(new JSONObject().put(key, conditions.get(key)))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same operator set as compareInt; used for Float variables and float right sides of Double
     * variables.
     */
    private static boolean compareFloat(float value1, float value2, String operator) {
        switch (operator) {
            case "$gte":
                return value1 >= value2;
            case "$lte":
                return value1 <= value2;
            case "$gt":
                return value1 > value2;
            case "$lt":
                return value1 < value2;
            case "$ne":
                return value1 != value2;
            case "$eq":
                return value1 == value2;
        }
        return false;
    }

    /**
     * Everything except $regex ignores case, so "US" $eq "us" is true; ordering is by character,
     * so "10" sorts before "9". $regex must match the whole string, not a part.
     */
    private static boolean compareString(String value1, String value2, String operator) {
        switch (operator) {
            case "$regex":
                return value1.matches(value2);
            case "$lte":
                return value1.compareToIgnoreCase(value2) <= 0;
            case "$lt":
                return value1.compareToIgnoreCase(value2) < 0;
            case "$gte":
                return value1.compareToIgnoreCase(value2) >= 0;
            case "$gt":
                return value1.compareToIgnoreCase(value2) > 0;
            case "$eq":
                return value1.equalsIgnoreCase(value2);
            case "$ne":
                return !value1.equalsIgnoreCase(value2);
        }
        return false;
    }

    /**
     * Returns null both when the key is absent and when it cannot be read as a string.
     */
    private static String getStringOrNull(JSONObject object, String key) {
        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lists each chosen value with its remark, under the same two debug gates as the other
     * listings.
     */
    private static void logDebugParameters() {
        if (IxtafenCore.isDebug()) {
            StringBuilder stringBuilder = new StringBuilder("【路由参数】\n");
            Set<String> variableNames = parameters.keySet();
            for (String variableName : variableNames) {
                ValueInfo parameter = (ValueInfo) parameters.get(variableName);
                if (parameter == null) {
                    continue;
                }
                stringBuilder
                        .append("【参数】")
                        .append("【")
                        .append(parameter.remark)
                        .append("】")
                        .append(variableName)
                        .append("=")
                        .append(parameter.getString())
                        .append("\n");
            }
            logDebug(stringBuilder.toString());
        }
    }

    /**
     * An unknown variable, or one stored as null, makes the whole operator group fail.
     */
    private static boolean matchVariableWithOperators(String variableName, JSONObject operators) {
        if (variables.containsKey(variableName)) {
            VariableInfo variable = (VariableInfo) variables.get(variableName);
            if (variable != null) {
                return matchOperators(variable.value, operators, variable.type);
            }
        }
        return false;
    }

    /**
     * Lets matchConditions tell a variable name from a logical key before it tries the
     * $and/$or/$not switch.
     */
    private static boolean hasVariable(String variableName) {
        return variables.containsKey(variableName);
    }

    /**
     * $regex works on the raw text; ordering operators parse both sides with Semver, while $eq and
     * $ne compare the text ignoring case rather than the parsed versions.
     */
    @SuppressWarnings("SwitchIntDef")
    private static boolean compareVersion(String value1, String value2, String operator) {
        if ("$regex".equals(operator)) {
            return value1.matches(value2);
        }
        Semver version1 = new Semver(value1);
        Semver version2 = new Semver(value2);
        switch (operator) {
            case "$gte":
                return version1.isGreaterThanOrEqualTo(version2);
            case "$gt":
                return version1.isGreaterThan(version2);
            case "$lte":
                return version1.isLowerThanOrEqualTo(version2);
            case "$lt":
                return version1.isLowerThan(version2);
            case "$eq":
                return value1.equalsIgnoreCase(value2);
            case "$ne":
                return !value1.equalsIgnoreCase(value2);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void loadVariables(JSONObject rule, boolean isTest) {
        variables.put("version", new VariableInfo(appInfo.getNowVerName(), ValueType.Version));
        variables.put("platform", new VariableInfo("android", ValueType.String));
        variables.put("channel", new VariableInfo(IxtafenCore.getChannel(), ValueType.String));
        variables.put("date", new VariableInfo(parseDate(getToday()), ValueType.Date));
        variables.put("region", new VariableInfo(getRegion(), ValueType.String));
        variables.put("days", new VariableInfo(daysSince(parseDate(appInfo.getFirstDate())), ValueType.Integer));
        variables.put("first_version", new VariableInfo(appInfo.getFirstVerName(), ValueType.Version));
        variables.put("isTest", new VariableInfo(isTest, ValueType.Boolean));
        if (rule.has("variables")) {
            try {
                JSONObject vars = rule.getJSONObject("variables");
                Iterator<String> iterator = vars.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    Object valueObj = vars.get(name);
                    if (valueObj instanceof JSONObject) {
                        JSONObject jsonObject = vars.getJSONObject(name);
                        if (jsonObject.has("$random")) {
                            JSONArray anObject = jsonObject.getJSONArray("$random");
                            if (anObject.length() == 2) {
                                // The -1 default marks "not drawn yet"; a stored draw is reused so
                                // the device lands in the same bucket on every load.
                                int random = getInt(name, -1);
                                if (random < 0) {
                                    int min = anObject.getInt(0);
                                    int max = anObject.getInt(1);
                                    // Math.random is in [0,1) and the cast truncates, so min 0 and
                                    // max 100 give 0 to 99; max itself is never drawn.
                                    random = (int) (min + Math.random() * (max - min));
                                    saveInt(name, random);
                                }
                                variables.put(name, new VariableInfo(random, ValueType.Integer));
                            }
                        }
                    } else if (valueObj instanceof String) {
                        String value = vars.getString(name);
                        if ("$rand".equals(value)) {
                            // The fraction is drawn once in [0,1) and stored, but typed Double,
                            // which is why compareValues casts it back to float.
                            float rand = getFloat(name, -1);
                            if (rand < 0) {
                                rand = (float) Math.random();
                                saveFloat(name, rand);
                            }
                            variables.put(name, new VariableInfo(rand, ValueType.Double));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logDebugVariables();
    }

    /**
     * Keys naming a known variable are compared and $and/$or/$not recurse; any other key,
     * including an undefined variable name, is ignored. An empty object passes. Example:
     * {"region":"us","days":{"$gte":7}} needs region "us" and at least seven days since first
     * install.
     */
    private static boolean matchConditions(JSONObject conditions) {
        Iterator<String> keyIterator = conditions.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (hasVariable(key)) {
                try {
                    // A key that cannot be read is skipped rather than failing the set.
                    Object valueOrOperators = conditions.get(key);
                    if (valueOrOperators instanceof JSONObject) {
                        if (!matchVariableWithOperators(key, (JSONObject) valueOrOperators)) {
                            return false;
                        }
                    } else {
                        if (!matchVariable(key, valueOrOperators)) {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }
            switch (key) {
                case "$and":
                case "$or":
                case "$not":
                    try {
                        // each group must hold; the remaining keys are still checked
                        switch (key) {
                            case "$and":
                                if (!matchesAll(conditions.getJSONObject(key))) {
                                    return false;
                                }
                                break;
                            case "$or":
                                if (!matchesAny(conditions.getJSONObject(key))) {
                                    return false;
                                }
                                break;
                            case "$not":
                                if (!matchesNot(conditions.getJSONObject(key))) {
                                    return false;
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
        return true;
    }

    /**
     * The runtime class of value must fit the casts in compareValues: String for String and
     * Version, Integer for Integer, Long for Date, Float for Double, and Boolean for Boolean.
     */
    @Keep
    private static class VariableInfo {

        VariableInfo(Object value, ValueType type) {
            this.value = value;
            this.type = type;
        }

        Object value;
        ValueType type;
    }

    /**
     * name holds the parameter name and plan the "exp_variant" string; filter is saved and
     * restored with the history.
     */
    @Keep
    private static class ABTestInfo {

        public String name;

        public String plan;

        public String filter;

    }

    /**
     * Selects the comparison in compareValues and matchSet; a Double variable holds a Float at
     * runtime.
     */
    private enum ValueType {

        String,

        Integer,

        Date,

        Float,

        Boolean,

        Double,

        Version
    }

}
