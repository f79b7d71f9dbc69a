package com.ixtafen.service.core.info;

/**
 * The value RuleConfig chose for an online parameter, with the A/B test it belongs to.
 */
public class ValueInfo {
    public String name;
    public String valueTitle;
    public Object value;
    public Object defaultValue;
    public String valueType;
    public String remark;
    public boolean isABTest;
    public String abTestName;
    public String exp;
    public String variant;

    /**
     * The chosen value as text, else the parameter's default; null when it has neither.
     */
    public String getString() {
        Object v = value != null ? value : defaultValue;
        // Non-string values go through String.valueOf, e.g. 3 becomes "3" and true becomes "true".
        return v == null ? null : String.valueOf(v);
    }
}
