/*
 * Supplies the comparison predicates that ConfigResolver.matchFilter applies to context values.
 * operatorFor maps an operator name such as "$gt" to a predicate. It picks the numeric form when
 * the condition value is a Number and the version-string form otherwise. Negative operators wrap a
 * positive predicate with negatedPredicate instead of doing their own comparison. Predicates cast
 * their arguments, so a mismatched type throws ClassCastException for the caller to handle.
 */
package com.ixtafen.nativead;

import com.vdurmont.semver4j.Semver;

import java.util.Arrays;
import java.util.List;

abstract class ConditionOperators
{
    /**
     * Only these three keys are treated as logical groups; matchFilter looks up any other key as a
     * context variable.
     */
    private static final List logicalOperators = Arrays.asList("$and,$or,$not".split(","));

    /**
     * Membership uses List.contains, that is equals, so an Integer 3 does not match a Long 3.
     */
    final static OperatorPredicate inListPredicate = (env, values) ->
    {
        return numberInList((Number) env, (List<Number>) values);
    };
    final static OperatorPredicate notInListPredicate = negatedPredicate(inListPredicate);
    final static OperatorPredicate greaterThanPredicate = (env, value) ->
    {
        return greaterThan((Number) env, (Number) value);
    };
    final static OperatorPredicate greaterThanOrEqualPredicate = (env, value) ->
    {
        return greaterOrEqual((Number) env, (Number) value);
    };
    /**
     * Less-than is the negation of greater-or-equal. Example: env 5, value 10: 5 >= 10 is false,
     * so $lt is true.
     */
    final static OperatorPredicate lessThanPredicate = negatedPredicate(greaterThanOrEqualPredicate);
    final static OperatorPredicate lessThanOrEqualPredicate = negatedPredicate(greaterThanPredicate);
    /**
     * Expects a two-element array of bounds.
     */
    final static OperatorPredicate betweenPredicate = (env, value) ->
    {
        return between((Number) env, (Number[]) value);
    };
    final static OperatorPredicate inStringListPredicate = (env, value) ->
    {
        return listContains((String) env, (List<String>) value);
    };
    final static OperatorPredicate notInStringListPredicate = negatedPredicate(inStringListPredicate);
    /**
     * Both strings are parsed by Semver, and a malformed version can throw from the constructor.
     */
    final static OperatorPredicate semverGreaterThanPredicate = (env, value) ->
    {
        return semverGreaterThan((String) env, (String) value);
    };
    final static OperatorPredicate semverGreaterOrEqualPredicate = (env, value) ->
    {
        return semverGreaterOrEqual((String) env, (String) value);
    };
    final static OperatorPredicate semverLessThanPredicate = negatedPredicate(semverGreaterOrEqualPredicate);
    final static OperatorPredicate semverLessOrEqualPredicate = negatedPredicate(semverGreaterThanPredicate);
    final static OperatorPredicate semverBetweenPredicate = (env, value) ->
    {
        return semverBetween((String) env, (String[]) value);
    };
    final static OperatorPredicate equalsPredicate = (env, value) ->
    {
        return equalsValue(env, value);
    };
    final static OperatorPredicate notEqualsPredicate = negatedPredicate(equalsPredicate);

    static boolean isLogicalOperator(String key)
    {
        return logicalOperators.contains(key);
    }

    private static boolean negate(OperatorPredicate predicate, Object env, Object val)
    {
        return !predicate.accept(env, val);
    }

    private static boolean listContains(String value, List<String> list)
    {
        return list.contains(value);
    }

    private static boolean numberInList(Number value, List<Number> list)
    {
        return list.contains(value);
    }

    private static boolean greaterThan(Number value, Number other)
    {
        return value.doubleValue() > other.doubleValue();
    }

    private static boolean greaterOrEqual(Number value, Number other)
    {
        return value.doubleValue() >= other.doubleValue();
    }

    private static boolean between(Number value, Number[] other)
    {
        // Both bounds are inclusive; for example, range [1, 5] accepts 1, 3 and 5 and rejects 6.
        return other[0].doubleValue() <= value.doubleValue() && value.doubleValue() <= other[1].doubleValue();
    }

    private static boolean semverGreaterThan(String value, String other)
    {
        Semver a = new Semver(value);
        Semver b = new Semver(other);
        return a.isGreaterThan(b);
    }

    private static boolean semverGreaterOrEqual(String value, String other)
    {
        Semver a = new Semver(value);
        Semver b = new Semver(other);
        return a.isGreaterThanOrEqualTo(b);
    }

    private static boolean semverBetween(String value, String[] other)
    {
        Semver s = new Semver(value);
        // Requires exactly two bounds, both inclusive; for example, "1.2.0" lies between "1.0.0"
        // and "2.0.0".
        return other.length == 2 && s.isGreaterThanOrEqualTo(new Semver(other[0])) && s.isLowerThanOrEqualTo(new Semver(other[1]));
    }

    /**
     * The target decides between the numeric and string forms; for $between, matchFilter passes
     * the first bound, and for other operators the condition value. Unknown operators, including
     * "$eq", fall through to equality.
     */
    static OperatorPredicate operatorFor(String operator, Object target)
    {
        switch (operator)
        {
            case "$ne":
                return notEqualsPredicate;
            case "$gt":
                return target instanceof Number ? greaterThanPredicate : semverGreaterThanPredicate;
            case "$gte":
                return target instanceof Number ? greaterThanOrEqualPredicate : semverGreaterOrEqualPredicate;
            case "$lt":
                return target instanceof Number ? lessThanPredicate : semverLessThanPredicate;
            case "$lte":
                return target instanceof Number ? lessThanOrEqualPredicate : semverLessOrEqualPredicate;
            case "$in":
                return target instanceof Number ? inListPredicate : inStringListPredicate;
            case "$notIn":
                return target instanceof Number ? notInListPredicate : notInStringListPredicate;
            case "$between":
                return target instanceof Number ? betweenPredicate : semverBetweenPredicate;
            default:
                return equalsPredicate;
        }
    }

    static OperatorPredicate negatedPredicate(OperatorPredicate predicate)
    {
        return (env, value) ->
        {
            return negate(predicate, env, value);
        };
    }

    private static boolean equalsValue(Object env, Object val)
    {
        // Reference equality covers two nulls; otherwise equals decides, so Integer 1 and Double
        // 1.0 differ.
        return env == val || (env != null && env.equals(val));
    }

    /**
     * Predicate used to match runtime objects.
     * <p>
     * Rules objects can be regarded as predicate tree. To match against a target instance, call
     * the predicate tree's {@link OperatorPredicate}s passing the target instance.
     */
    interface OperatorPredicate
    {
        boolean accept(Object env, Object targetValue);
    }
}
