/*
 * Turns a remote rule JSON into per-parameter values for in-app ads by evaluating conditions
 * against device and app variables. load fills four static maps in a fixed order: persisted A/B
 * test history, then variables, then named filters judged against those variables, then parameters
 * whose conditional values are picked by the filter results. Condition objects are matched
 * recursively through checkCondition, the $and/$or/$not helpers and the typed match methods. A/B
 * test choices are written to LocalStorage so a parameter keeps its first plan across launches.
 * Later callers read results through getParameter.
 */
package com.ixtafen.ad.core;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.log.IxtafenLog;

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

/**
 * 远程内推广告初始化控制
 */
class RuleConfig {
	/**
	 * Read once at class load; loadVariables takes the version name, install date and first
	 * version from it.
	 */
	private static final com.ixtafen.lib.core.app.AppInfo appInfo = com.ixtafen.lib.core.LibCore.getAppInfo();
	/** 预设变量 */
	private static final Map<String, VariableInfo> variables = new HashMap<>();
	/** 条件 */
	private static final Map<String, Boolean> filters = new HashMap<>();
	/** 在线参数 */
	private static final Map<String, ValueInfo> parameters = new HashMap<>();
	/** AB测试的标记 (Map<参数名, ABTestInfo>) */
	private static final Map<String, ABTestInfo> abTests = new HashMap<>();

	/**
	 * Chooses which typed comparison matchScalar and matchSet apply to a variable's stored value.
	 */
	private enum ValueType {
		String, Integer, Date, Float, Boolean
	}

	/**
	 * Pairs a variable's current value with its type; Date values are stored as epoch milliseconds
	 * from parseDate.
	 */
	private static class VariableInfo {
		Object value;
		ValueType type;
		VariableInfo(Object value, ValueType type) {
			this.value = value;
			this.type = type;
		}
	}

	/**
	 * One entry of A/B test history; plan is "exp_variant" as built in chooseFilter.
	 */
	private static class ABTestInfo {
		public String plan;
		public String name;
		public String filter;
	}
	/**
	 * The order matters: filters are evaluated against the variables just loaded, and parameter
	 * selection reads both the filter results and the A/B history.
	 */
	public static void load(JSONObject ruleJson, boolean isTest) {
		loadAbTestHistory();
		loadVariables(ruleJson, isTest);
		loadFilters(ruleJson);
		loadParameters(ruleJson);
	}
	/**
	 * Returns null for a name that no loaded rule defined.
	 */
	public static ValueInfo getParameter(String name) {
		return parameters.containsKey(name)? parameters.get(name) : null;
	}
	/**
	 * Reads the stored history only while the map is empty, so it is loaded at most once per
	 * process and later loads keep the in-memory entries.
	 */
	private static void loadAbTestHistory() {
		if (abTests.isEmpty()) {
			String stringJson = com.ixtafen.lib.core.storage.LocalStorage.getString("ixtafen_ad_ab_test_history", null);
			if (stringJson != null) {
				try {
					JSONObject rule = new JSONObject(stringJson);
					for (Iterator<String> it = rule.keys(); it.hasNext(); ) {
						String name = it.next();
						JSONObject object = rule.getJSONObject(name);
						String planName = getStringOrNull(object, "name");
						String planPlan = getStringOrNull(object, "plan");
						String planFilter = getStringOrNull(object, "filter");
						ABTestInfo info = new ABTestInfo();
						info.name = planName;
						info.plan = planPlan;
						info.filter = planFilter;
						abTests.put(name, info);
					}
				} catch (JSONException e) {
					// A malformed stored value stops reading at that entry; entries already added
					// stay in the map.
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Rewrites the whole map as one JSON object keyed by parameter name; an empty map writes
	 * nothing.
	 */
	private static void saveAbTestHistory() {
		if (!abTests.isEmpty()) {
			JSONObject rule = new JSONObject();
			for (String name : abTests.keySet()) {
				ABTestInfo info = abTests.get(name);
				if (info != null) {
					try {
						JSONObject object = new JSONObject();
						object.put("name", info.name);
						object.put("plan", info.plan);
						object.put("filter", info.filter);
						rule.put(name, object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			com.ixtafen.lib.core.storage.LocalStorage.putString("ixtafen_ad_ab_test_history", rule.toString());
		}
	}
	/**
	 * Built-in variables are put first so a custom variable with the same name in the rule
	 * overwrites them.
	 */
	private static void loadVariables(JSONObject ruleJson, boolean isTest) {
		// 定义预设变量
		variables.put("version", new VariableInfo(appInfo.getVersionName(), ValueType.String));  // 当前应用版本号
		variables.put("platform", new VariableInfo("android", ValueType.String));// 当前平台
		variables.put("channel", new VariableInfo(com.ixtafen.lib.core.LibCore.getChannel(), ValueType.String)); // 当前渠道号
		// Today is formatted and parsed back, giving local midnight, so comparisons against
		// "yyyy-MM-dd" strings work at day granularity.
		variables.put("date", new VariableInfo(parseDate(currentDate()), ValueType.Date));  // 当前日期
		variables.put("region", new VariableInfo(currentRegion(), ValueType.String));  // 设备的区域设置
		// If the install date cannot be parsed, parseDate gives 0 and the count runs from the
		// epoch.
		variables.put("days", new VariableInfo(daysSince(parseDate(appInfo.getInstallDate())), ValueType.Integer)); // 安装到现在的天数
		variables.put("first_version", new VariableInfo(appInfo.getFirstVersion(), ValueType.String));
		variables.put("isTest", new VariableInfo(isTest, ValueType.Boolean));

		// 自定义变量
		if (ruleJson.has("variables")) {
			try {
				JSONObject variablesJson = ruleJson.getJSONObject("variables");
				for (Iterator<String> it = variablesJson.keys(); it.hasNext(); ) {
					String name = it.next();
					JSONObject valueObject = variablesJson.getJSONObject(name);
					// Only the $random form is handled; other custom variable definitions are
					// skipped.
					if (valueObject.has("$random")) {  // 范围随机
						JSONArray array = valueObject.getJSONArray("$random");
						if (array.length() == 2) {
							int distributeA = array.getInt(0);
							int distributeB = array.getInt(1);
							// Math.random is below 1 and the cast truncates, so the upper bound is
							// excluded: for [10, 20] a draw of 0.57 gives 10 + 5.7 = 15.7, stored
							// as 15, and results range 10 to 19.
							int distribute = (int)(distributeA + Math.random() * (distributeB-distributeA));	// 取 distributeA 与 distributeB 之间的随机数
							variables.put(name, new VariableInfo(distribute, ValueType.Integer));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		logVariables();
	}

	/**
	 * Each filter is evaluated once here against the current variables; later lookups only read
	 * the stored boolean.
	 */
	private static void loadFilters(JSONObject ruleJson) {
		if (ruleJson.has("filters")) {
			try {
				JSONObject filtersJson = ruleJson.getJSONObject("filters");
				for (Iterator<String> it = filtersJson.keys(); it.hasNext(); ) {
					String name = it.next();
					JSONObject filterRule = filtersJson.getJSONObject(name);
					// A filter whose rule fails any check is stored as false rather than dropped,
					// so checkFilters still sees the name.
					boolean pass = checkCondition(filterRule);
					filters.put(name, pass);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		logFilters();
	}

	/**
	 * valueType, defaultValue and conditionalValues are required, remark is optional; a missing
	 * required key throws and skips this and every later parameter, and the summary log too.
	 */
	private static void loadParameters(JSONObject ruleJson) {
		if (ruleJson.has("parameters")) {
			try {
				JSONObject remoteParams = ruleJson.getJSONObject("parameters");
				for (Iterator<String> it = remoteParams.keys(); it.hasNext(); ) {
					String name = it.next();
					JSONObject remoteParam = remoteParams.getJSONObject(name);
					String remark = remoteParam.optString("remark");
					String valueType = remoteParam.getString("valueType");
					Object defaultValue = remoteParam.get("defaultValue");
					JSONArray conditionalValues = remoteParam.getJSONArray("conditionalValues");
					// chooseFilter always returns an object, empty when nothing matches, so every
					// parsed parameter is stored with at least its default value.
					ValueInfo res = chooseFilter(name, conditionalValues);
					res.remark = remark;
					res.valueType = valueType;
					res.defaultValue = defaultValue;
					parameters.put(name, res);
				}
				logParameters();
			} catch (JSONException e) {
				e.printStackTrace();
				IxtafenLog.e("解析在线参数", e);
			}
		}
	}

	/**
	 * 选取条件
	 */
	private static ValueInfo chooseFilter(String name, JSONArray conditionalValues) {
		try {
			for (int i = 0, len=conditionalValues.length(); i < len; i++) {
				JSONObject conditionalValue = conditionalValues.getJSONObject(i);
				String valueTitle = getStringOrNull(conditionalValue, "title");
				Object value = conditionalValue.get("value");
				// A missing abtest key counts as a normal conditional value.
				boolean isABTest = conditionalValue.has("abtest")? conditionalValue.getBoolean("abtest") : false;
				if (isABTest) {
					String exp = conditionalValue.getString("exp");			// 实验名称
					String variant = conditionalValue.getString("variant");	// 实验变体
					// Experiment "exp1" with variant "b" gives plan "exp1_b", the key compared
					// against history.
					String planName = exp+"_"+variant;
					ABTestInfo abTestInfo = getAbTest(name);
					if (abTestInfo == null) {
						// 未找到AB测试对象
						if (checkFilters(conditionalValue)) {
							logDebug("条件检查通过，参与ABTest:"+planName);
							abTestInfo = new ABTestInfo();
							abTestInfo.plan = planName;
							abTestInfo.name = name;
							abTests.put(name, abTestInfo);
							saveAbTestHistory();
						} else {
							logDebug("条件检查不通过，继续判断下个ABTest:"+planName);
							continue;
						}
					} else if (abTestInfo.plan.equals(planName)) {
						// 已找到AB测试对象并且planName与前几次相同
						logDebug("已参与ABTest:"+planName);
					} else {
						// 已找到AB测试对象但planName与前几次不同
						logDebug("拒绝参与ABTest:"+planName+"，因为已参与ABTest:"+abTestInfo.plan);
						continue;
					}
					ValueInfo res = new ValueInfo();
					res.isABTest = true;
					res.valueTitle = valueTitle;
					res.exp = exp;
					res.variant = variant;
					res.abTestName = planName;
					res.value = value;
					return res;
				} else {
					// Normal entries need their filters every time; there is no history for them.
					if (checkFilters(conditionalValue)) {
						logDebug("条件检查通过:"+valueTitle);
						ValueInfo res = new ValueInfo();
						res.isABTest = false;
						res.valueTitle = valueTitle;
						res.value = value;
						return res;
					} else {
						logDebug("条件检查不通过，继续判断下个条件:"+valueTitle);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			IxtafenLog.e("chooseFilter", e);
		}
		return new ValueInfo();
	}

	/**
	 * All listed filter names must exist and be true; an unknown name fails. If the entry has no
	 * filters array the lookup throws, is caught, and the method returns true, so such an entry
	 * matches unconditionally.
	 */
	private static boolean checkFilters(JSONObject conditionalValue) {
		try {
			JSONArray filterNames = conditionalValue.getJSONArray("filters");
			for(int i=0;i<filterNames.length();i++) {
				String filterName = filterNames.getString(i);
				if(!(filters.containsKey(filterName) && filters.get(filterName) != null && filters.get(filterName))) {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	private static ABTestInfo getAbTest(String name) {
		if (abTests.containsKey(name)) {
			return abTests.get(name);
		}
		return null;
	}

	/** json object 条件 */
	private static boolean checkCondition(JSONObject json) {
		// 检查 isTest 变量
		Object vTest = false;
		if (json.has("isTest")) {
			try {
				vTest = json.get("isTest");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// isTest is checked first with false as the default, so a rule that omits isTest passes
		// only when load was given isTest false.
		if (!checkVariable("isTest", vTest)) {
			return false;
		}
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {	// 遍历所有key
			String key = it.next();
			if (hasVariable(key)) {		// 变量
				try {
					Object op = json.get(key);
					boolean ok;
					// An object value such as {"$gte":3} goes through operators; a plain value or
					// array uses equality or membership.
					if (op instanceof JSONObject) {
						ok = checkVariableOperators(key, (JSONObject)op);	// 带操作符
					} else {
						ok = checkVariable(key, op);	// 不带操作符
					}
					if (!ok) {
						return false;
					}
				} catch (JSONException e) {
					// A lookup error here is only printed and the key is treated as passing.
					e.printStackTrace();
				}
			} else {	// 组合条件
				try {
					switch (key) {
						case "$and":if (!checkAll(json.getJSONObject(key))) {return false;} break;
						case "$or":if (!checkAny(json.getJSONObject(key))) {return false;} break;
						case "$not":if (!checkNone(json.getJSONObject(key))) {return false;} break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Same semantics as a top-level condition: every key must pass.
	 */
	private static boolean checkAll(JSONObject object) {
		return checkCondition(object);
	}

	/**
	 * Splits the object into one-key conditions and passes on the first that holds; an empty
	 * object gives false.
	 */
	private static boolean checkAny(JSONObject object) {
		for (Iterator<String> it = object.keys(); it.hasNext(); ) {
			String key = it.next();
			try {
				JSONObject single = new JSONObject();
				single.put(key, object.get(key));
				if (checkCondition(single)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Negates the whole object, so with two keys it passes when either one fails, not only when
	 * both fail.
	 */
	private static boolean checkNone(JSONObject object) {
		return !checkCondition(object);
	}

	/** 不带操作符的变量检查 */
	private static boolean checkVariable(String key, Object op) {
		if (variables.containsKey(key)) {
			VariableInfo info = variables.get(key);
			if (info != null) {
				return matchValue(info.value, op, info.type);
			}
			return false;
		}
		return false;
	}

	/** 带操作符的变量检查 */
	private static boolean checkVariableOperators(String key, JSONObject op) {
		if (variables.containsKey(key)) {
			VariableInfo info = variables.get(key);
			if (info != null) {
				return matchOperators(info.value, op, info.type);
			}
			return false;
		}
		return false;
	}

	/**
	 * An array means membership and a scalar means equality: "channel":["a","b"] passes for
	 * channel "a".
	 */
	private static boolean matchValue(Object cur, Object prev, ValueType curType) {
		if (prev instanceof JSONArray) {
			return matchArray(cur,(JSONArray)prev, "$in", curType);
		}
		return matchScalar(cur, prev, "$eq", curType);
	}

	/**
	 * All operators must hold: {"$gte":3,"$lt":10} on days passes for 3 through 9; an empty object
	 * passes.
	 */
	private static boolean matchOperators(Object cur, JSONObject prev, ValueType curType) {
		for (Iterator<String> it = prev.keys(); it.hasNext(); ) {
			String key = it.next();
			try {
				Object op = prev.get(key);
				boolean ok;
				if (op instanceof JSONArray) {
					ok = matchArray(cur, (JSONArray)op, key, curType);
				} else {
					ok = matchScalar(cur, op, key, curType);
				}
				if (!ok) {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				IxtafenLog.e("checkOperator", e);
			}
		}
		return true;
	}

	/** 检测操作数包含 $in $notIn $between 的比较 */
	private static boolean matchArray(Object value, JSONArray array, String op, ValueType type) {
		int count = array.length();
		try {
			Set<Object> set = new HashSet<>();
			for (int j=0; j<count; j++) {
				set.add(array.get(j));
			}
            return matchSet(value, set, op, type);
		} catch (JSONException e) {
			e.printStackTrace();
			IxtafenLog.e("checkOperatorArray", e);
		}
        return false;
	}

    /** 检测操作符为 == != > >= < <= 等运算符的判断 */
	private static boolean matchScalar(Object curObj, Object prevObj, String op, ValueType curType) {
        switch(curType){
            case String:
                String curString = (String) curObj;
                String prevString = (String) prevObj;
                return matchString(curString, prevString, op);
            case Integer:
                int curInt = (int) curObj;
                int prevInt = (int) prevObj;
                return matchInt(curInt, prevInt, op);
            case Date:
                long curDate = (long) curObj;
                // "2018-05-04" becomes that day's local midnight, comparable with the date
                // variable.
                long prevDate = prevObj instanceof String ? parseDate((String) prevObj) : ((Number) prevObj).longValue();
                return matchLong(curDate, prevDate, op);
            case Float:
                float curFloat = (float) curObj;
                float prevFloat = (float) prevObj;
                return matchFloat(curFloat, prevFloat, op);
            case Boolean:
            	return curObj == prevObj;
        }
        return true;
	}

	/** 检测操作符为 ==、!= 的字符串判断 */
	private static boolean matchString(String curString, String prevString, String op) {
        switch (op) {
            case "$eq"://==
                return curString.equals(prevString);
            case "$ne"://!=
                return !curString.equals(prevString);
        }
        return false;
	}

	/** 检测操作符为 == != > >= < <= 的整数判断 */
    private static boolean matchInt(int curInt, int prevInt, String op) {
        switch (op) {
            case "$eq"://==
                return curInt == prevInt;
            case "$ne"://!=
                return curInt != prevInt;
            case "$gt"://>
                return curInt > prevInt;
            case "$gte"://>=
                return curInt >= prevInt;
            case "$lt":// <
                return curInt < prevInt;
            case "$lte"://<=
                return curInt <= prevInt;
        }
        return false;
    }

	/** 检测操作符为 == != > >= < <= 的浮点判断 */
    private static boolean matchFloat(float curFloat, float prevFloat, String op) {
        switch (op) {
            case "$eq":// ==
                return curFloat == prevFloat;
            case "$ne"://!=
                return curFloat != prevFloat;
            case "$gt"://>
                return curFloat > prevFloat;
            case "$gte"://>=
                return curFloat >= prevFloat;
            case "$lt"://<
                return curFloat < prevFloat;
            case "$lte"://<=
                return curFloat <= prevFloat;
        }
        return false;
    }

	/** 检测操作符为 == != > >= < <= 的长整数判断 */
    private static boolean matchLong(long curLong, long prevLong, String op) {
        switch (op) {
            case "$eq":// ==
                return curLong == prevLong;
            case "$ne"://!=
                return curLong != prevLong;
            case "$gt"://>
                return curLong > prevLong;
            case "$gte"://>=
                return curLong >= prevLong;
            case "$lt"://<
                return curLong < prevLong;
            case "$lte"://<=
                return curLong <= prevLong;
        }
        return false;
    }

    /** 检测操作数包含 $in $notIn $between 的比较 */
    private static <T> boolean matchSet(T value, Set<T> setValue, String op, ValueType type) {
        switch (op) {
            case "$in":
                return setValue.contains(value);
            case "$notIn":
                return !setValue.contains(value);
            case "$between": {
                Object[] array = setValue.toArray();
                Object valueA = array[0];
                Object valueB = array.length > 1 ? array[1] : array[0];
                switch (type) {
                    case Float: {
                        float iValueA = Float.parseFloat(String.valueOf(valueA));
                        float iValueB = Float.parseFloat(String.valueOf(valueB));
                        // Values are parsed from their string form, so a JSON number or numeric
                        // string works as a bound.
                        float iValue = Float.parseFloat(String.valueOf(value));
                        return iValue >= Math.min(iValueA, iValueB) && iValue <= Math.max(iValueA, iValueB);
                    }
                    case Integer: {
                        int iValueA = Integer.parseInt(String.valueOf(valueA));
                        int iValueB = Integer.parseInt(String.valueOf(valueB));
                        int iValue = Integer.parseInt(String.valueOf(value));
                        return iValue >= Math.min(iValueA, iValueB) && iValue <= Math.max(iValueA, iValueB);
                    }
                    case Date: {
                        long iValueA = Long.parseLong(String.valueOf(valueA));
                        long iValueB = Long.parseLong(String.valueOf(valueB));
                        long iValue = Long.parseLong(String.valueOf(value));
                        return iValue >= Math.min(iValueA, iValueB) && iValue <= Math.max(iValueA, iValueB);
                    }
                }
            }
            default:
                break;
        }
        return false;
    }

	private static boolean hasVariable(String key) {
		return variables.containsKey(key);
	}

	/** 相差多少天 */
	private static int daysSince(long lastDate) {
		long currentDate = System.currentTimeMillis();
		int days = (int)((currentDate - lastDate)/1000/3600/24);
		return days;
	}

	/** 将2018-05-04转化为timestamp */
	private static long parseDate(String date) {
		SimpleDateFormat sf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
		sf.applyPattern("yyyy-MM-dd");
		try {
			Date d = sf.parse(date);
			if(d != null) {
				return d.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 当前日期 */
	private static String currentDate() {
		Date currentTime = new Date();
		SimpleDateFormat sf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
		sf.applyPattern("yyyy-MM-dd");
		return sf.format(currentTime);
	}

	/** 国家/地区 */
	private static String currentRegion() {
		Locale locale = Locale.getDefault();
		return locale.getCountry().toLowerCase();
	}
	/**
	 * Returns null both when the key is missing and when its value cannot be read as a string.
	 */
	private static String getStringOrNull(JSONObject json, String key) {
		String value;
		if (json.has(key)) {
			try {
				value = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				value = null;
			}
		} else {
			value = null;
		}
		return value;
	}
	/**
	 * Builds the dump only when library logging is on; logDebug adds a second check on the ad
	 * debug flag.
	 */
	private static void logVariables() {
		if (com.ixtafen.lib.core.LibCore.isLogEnabled()) {
			StringBuilder log = new StringBuilder();
			log.append("【内推广告变量】\n");
			for(String name : variables.keySet()) {
				VariableInfo info = variables.get(name);
				if (info != null) {
					log.append("【变量】").append(name).append("=").append(info.value).append("\n");
				}
			}
			logDebug(log.toString());
		}
	}
	private static void logFilters() {
		if (com.ixtafen.lib.core.LibCore.isLogEnabled()) {
			StringBuilder log = new StringBuilder();
			log.append("【内推广告条件】\n");
			for(String name : filters.keySet()) {
				Boolean result = filters.get(name);
				if (result != null) {
					log.append("【条件】").append(name).append("=").append(result).append("\n");
				}
			}
			logDebug(log.toString());
		}
	}
	/**
	 * Uses each value's title and string form, so a parameter with no match shows a null title.
	 */
	private static void logParameters() {
		if (com.ixtafen.lib.core.LibCore.isLogEnabled()) {
			StringBuilder log = new StringBuilder();
			log.append("【内推广告参数】\n");
			for(String name : parameters.keySet()) {
				ValueInfo info = parameters.get(name);
				if (info != null) {
					log.append("【参数】").append("【").append(info.valueTitle).append("】")
							.append(name).append("=").append(info.getString()).append("\n");
				}
			}
			logDebug(log.toString());
		}
	}
	/**
	 * All messages in this class go through here and are dropped unless the ad debug flag is set.
	 */
	private static void logDebug(String msg) {
		if (IxtafenAdConfig.isDebug()) {
			IxtafenLog.logLibInfo("IxtafenAd", msg);
		}
	}
}
