/*
 * Serializable entry in a keyed choice list. It holds an integer key, a default label, optional
 * English, Simplified and Traditional Chinese labels, a sequence number and an optional list of
 * child entries forming a second tier. Labels are picked by a locale string, and toString picks by
 * the global locale kept in Options, so printing an Option shows the label for the current app
 * language.
 */
package com.obmetra.firstmeet.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Option implements Serializable {
    final public static String LOCALE_EN = "en";
    final public static String LOCALE_ZH_CN = "zh_CN";
    final public static String LOCALE_ZH_TW = "zh_TW";
    private static final long serialVersionUID = -9143236791428713964L;
    private Integer key;
    private String value;
    private String valueEn;
    private String valueZhCn;
    private String valueZhTw;
    private Integer sequenceNo;
    private List<Option> subOption;
    // tier
    private String optionName;
    private Integer optionId;
    private String parentOptionName;
    private Integer parentKey;

    /**
     * Leaves every field null, including subOption, unlike the other constructors.
     */
    public Option() {
    }

    /**
     * Starts with an empty, modifiable child list, so sub options can be added directly.
     */
    public Option(Integer sequenceNo, Integer key, String value) {
        this.sequenceNo = sequenceNo;
        this.setKey(key);
        this.value = value;
        this.subOption = new ArrayList<Option>();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public Option(int sequenceNo, Integer key, String value, ArrayList<Option> subOption) {
        this.sequenceNo = sequenceNo;
        this.setKey(key);
        this.value = value;
        this.subOption = subOption;
    }

    /**
     * Unboxes sequenceNo, so it throws NullPointerException on an Option built with the
     * no-argument constructor and never given a sequence number.
     */
    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sno) {
        this.sequenceNo = sno;
    }

    public String getValue() {
        return value;
    }

    /**
     * Locale matching ignores case, so "EN" or "zh_tw" also match, and any other locale falls back
     * to the default value. A matched locale returns its own field even when that field is null,
     * and a null locale throws NullPointerException.
     */
    public String getValue(String locale) {
        if (locale.equalsIgnoreCase(LOCALE_EN)) {
            return valueEn;
        } else if (locale.equalsIgnoreCase(LOCALE_ZH_CN)) {
            return valueZhCn;
        } else if (locale.equalsIgnoreCase(LOCALE_ZH_TW)) {
            return valueZhTw;
        }
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Option> getSubOption() {
        return subOption;
    }

    public void setSubOption(List<Option> subOption) {
        this.subOption = subOption;
    }

    /**
     * Unboxes optionId, which no constructor sets, so it throws until setOptionId has been called.
     */
    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public Integer getParentKey() {
        return parentKey;
    }

    public void setParentKey(Integer parentKey) {
        this.parentKey = parentKey;
    }

    public String getParentOptionName() {
        return parentOptionName;
    }

    public void setParentOptionName(String parentOptionName) {
        this.parentOptionName = parentOptionName;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public Integer getKey() {
        return key;
    }

    public String getValueZhTw() {
        return valueZhTw;
    }

    public String getValueZhCn() {
        return valueZhCn;
    }

    public String getValueEn() {
        return valueEn;
    }

    public void setValueZhTw(String valueZhTw) {
        this.valueZhTw = valueZhTw;
    }

    public void setValueZhCn(String valueZhCn) {
        this.valueZhCn = valueZhCn;
    }

    public void setValueEn(String valueEn) {
        this.valueEn = valueEn;
    }

    /**
     * Uses the global locale in Options, so under the default zh_TW an Option prints valueZhTw,
     * which is null unless it was set.
     */
    public String toString() {
        return getValue(Options.getLocale());
    }

}
