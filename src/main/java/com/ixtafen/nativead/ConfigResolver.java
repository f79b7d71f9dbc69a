/*
 * Evaluates the rule document of the per-app config to pick an ad-list URL. resolveUrl first
 * builds a context map from stored variables, area parameters, platform, version, date, region and
 * days. It then adds random variables, which are persisted, and evaluates each named filter with
 * matchFilter. Finally it walks the conditional values of "ad_list_block_url". matchFilter ANDs
 * its keys and hands $and, $or and $not groups to matchGroup, which calls back into matchFilter
 * for each member.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ConfigResolver
{
    /**
     * Evaluates each member as a single-key filter and stops at the first result that differs from
     * matchertResult, returning groupResult; otherwise it returns !groupResult. $and fails on its
     * first false member, and $or succeeds on its first true one. $not is true as soon as any
     * member fails, so it is false only when all members match. A plain value such as "region":
     * "us" is wrapped as {"$eq": "us"}, which operatorFor treats as equality.
     */
    static boolean matchGroup(JSONObject filter, Map context, boolean matchertResult, boolean groupResult) throws JSONException
    {
        for (Iterator<String> iterator = filter.keys(); iterator.hasNext(); )
        {
            String key = iterator.next();
            JSONObject condition = new JSONObject();
            Object value = filter.get(key);
            if (!(value instanceof JSONObject))
            {
                JSONObject eq = new JSONObject();
                eq.put("$eq", value);
                value = eq;
            }
            condition.put(key, value);

            if (matchFilter(condition, context) ^ matchertResult)
            {
                return groupResult;
            }
        }
        return !groupResult;
    }

    // fills the values that filters are evaluated against
    static void fillContext(Map context, Context ct, SharedPreferences ixtafenVariables)
    {
        // Later puts override earlier ones: area parameters replace stored variables of the same
        // name, and the fixed keys below replace both.
        context.putAll(ixtafenVariables.getAll());
        context.putAll(NativeAdManager.areaParams);
        context.put("platform", "android");
        context.put("version", AdUtils2.getAppVersionName(ct));

        // date is today's local midnight in milliseconds, so date comparisons work at day
        // granularity.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        context.put("date", date.getTimeInMillis());

        context.put("region", Locale.getDefault().getCountry().toLowerCase());
        // first_time comes from stored variables or area parameters and is cast to Long; a
        // negative day count is clamped to 0.
        context.put("days", Math.max(0, AdUtils2.daysSince((Long) context.get("first_time"))));
    }

    // resolves the ad list url from the cloud config; filters support $and, $or and $not
    public static String resolveUrl(Context ct, String fileContent) throws Exception
    {
        JSONObject json = new JSONObject(fileContent);

        // The same ".variables" preferences are read into the context and also receive newly drawn
        // random values.
        SharedPreferences sp = ct.getSharedPreferences(".variables", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // parsing variables
        Map<String, Object> context = new HashMap<>();
        fillContext(context, ct, sp);
        if (json.has("variables"))
        {
            boolean commit = false;
            // Keys already in the context are skipped, so a $rand variable is drawn once, saved,
            // and read back from preferences on later runs. A variable whose value is not an
            // object makes getJSONObject throw; that is logged and the key is skipped.
            JSONObject variables = json.getJSONObject("variables");
            for (Iterator<String> iterator = variables.keys(); iterator.hasNext();)
            {
                String key = iterator.next();
                try
                {
                    // variable already exists
                    if (context.containsKey(key))
                    {
                        continue;
                    }
                    else if (variables.getJSONObject(key).has("$rand"))
                    {
                        JSONObject $rand = variables.getJSONObject(key);
                        JSONArray outerRange = $rand.getJSONArray("$rand");
                        // A $rand range needs two bounds; with fewer, the variable stays
                        // undefined, and any filter on it fails.
                        if (outerRange.length() < 2)
                        {
                            continue;
                        }

                        // Math.random() and the two bounds go to AdUtils2.mapRange, which produces
                        // the stored integer.
                        int value = AdUtils2.mapRange(Math.random(), 0, 1, outerRange.getInt(0), outerRange.getInt(1));
                        context.put(key, value);
                        editor.putInt(key, value);
                        commit = true;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (commit)
            {
                // Persisted only when at least one value was drawn.
                editor.commit();
            }
        }

        Map<String, Boolean> filtered = new HashMap<>();
        if (json.has("filters"))
        {
            // Each named filter is evaluated once against the context; conditional values refer to
            // the results by name.
            JSONObject filters = json.getJSONObject("filters");
            for (Iterator<String> itr = filters.keys(); itr.hasNext(); )
            {
                String key = itr.next();
                filtered.put(key, matchFilter(filters.getJSONObject(key), context));
            }
        }
        AdLog.info("filter keys:" + Arrays.toString(filtered.keySet().toArray()) + ", values:" + Arrays.toString(filtered.values().toArray()));

        if (json.has("parameters"))
        {
            JSONObject parameters = json.getJSONObject("parameters");
            if (parameters.has("ad_list_block_url"))
            {
                JSONObject block = parameters.getJSONObject("ad_list_block_url");
                if (block.has("conditional_values"))
                {
                    JSONArray array = block.getJSONArray("conditional_values");
                    nextVal:
                    for (int i = 0; i < array.length(); i++)
                    {
                        // The first conditional value whose listed filters are all true wins. An
                        // unknown filter name counts as false, and an empty filters list matches
                        // unconditionally.
                        JSONObject condVal = array.getJSONObject(i);
                        JSONArray filters = condVal.getJSONArray("filters");
                        for (int j = 0; j < filters.length(); j++)
                        {
                            String filter = filters.getString(j);
                            if (filtered.containsKey(filter) && filtered.get(filter))
                            {
                                continue;
                            }
                            else
                            {
                                continue nextVal;
                            }
                        }

                        // Records the chosen experiment and variant as "exp_variant" on
                        // NativeAdManager before returning the URL.
                        NativeAdManager.abTest = condVal.optString("exp") + "_" + condVal.optString("variant");
                        return condVal.getString("value");
                    }
                }
                // Reached when no conditional value matched or none were given; default_value must
                // exist, otherwise getString throws.
                return block.getString("default_value");
            }
        }

        // A missing parameters object or a missing ad_list_block_url ends here, and fetchConfig
        // catches the exception.
        throw new Exception("available url not found");
    }

    /**
     * Every key must pass for a true result, so top-level keys act as an implicit AND, and an
     * empty filter matches. A variable key missing from the context fails the filter.
     */
    static boolean matchFilter(JSONObject json, Map context) throws JSONException
    {
        for (Iterator itr = json.keys(); itr.hasNext();)
        {
            String key = (String) itr.next();
            if (!ConditionOperators.isLogicalOperator(key))
            {
                if (!context.containsKey(key))
                {
                    return false;
                }

                Object env = context.get(key);
                JSONObject condition = json.getJSONObject(key);
                // Only the first operator of a condition is used; any further operators in the
                // same object are ignored.
                String op = (String) condition.keys().next();

                if (!op.startsWith("$"))
                {
                    return false;
                }
                else
                {
                    // $between takes a two-element range of numbers or version strings
                    if (op.equals("$between"))
                    {
                        JSONArray array = condition.getJSONArray("$between");
                        final Object[] values;
                        // The bound type comes from the first element: [18, 65] gives a numeric
                        // range, and ["1.0.0", "2.0.0"] gives a version range.
                        if (array.get(0) instanceof Number)
                        {
                            values = new Number[] {(Number) array.get(0), (Number) array.get(1)};
                        }
                        else
                        {
                            values = new String[] {array.get(0).toString(), array.get(1).toString()};
                        }
                        ConditionOperators.OperatorPredicate predicate = ConditionOperators.operatorFor(op, array.get(0));
                        if (!predicate.accept(env, values))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        final Object value = condition.get(op);
                        final boolean success;
                        try
                        {
                            ConditionOperators.OperatorPredicate predicate = ConditionOperators.operatorFor(op, value);
                            success = predicate.accept(env, value);
                        }
                        // on an invalid argument, fall back to checking whether the value mentions android
                        catch (Exception e)
                        {
                            // When the predicate throws, the whole filter's result becomes whether
                            // the condition value's text contains "android", and the remaining
                            // keys are not checked.
                            return value.toString().toLowerCase().contains("android");
                        }
                        if (!success)
                        {
                            return false;
                        }
                    }
                }

            }
            else
            {
                // A logical key must map to an object; getJSONObject throws otherwise.
                JSONObject jsonObject = json.getJSONObject(key);
                switch (key)
                {
                    case "$and":
                        if (!matchGroup(jsonObject, context, true, false))
                        {
                            return false;
                        }
                        break;
                    case "$or":
                        if (!matchGroup(jsonObject, context, false, true))
                        {
                            return false;
                        }
                        break;
                    case "$not":
                        if (!matchGroup(jsonObject, context, true, true))
                        {
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }
}
