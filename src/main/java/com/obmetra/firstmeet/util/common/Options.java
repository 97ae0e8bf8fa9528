/*
 * Holds the app's lookup lists of Option entries as public fields in one shared instance, with
 * static helpers that translate between keys, labels and list indices. The instance can be written
 * to and read back from a file or stream through Java serialization. Loading replaces the shared
 * instance rather than filling the object it is called on. Label lookups read one static locale,
 * which Option.toString also uses, so setLocale affects every later lookup. Lookups give null or
 * NOT_SELECTED when nothing matches, and the two-key variants search a matching option's subOption
 * list for the second key.
 */
package com.obmetra.firstmeet.util.common;

import com.fm.service.ChoiceItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Options implements Serializable {

    /**
     * Returned when a key is not found.
     */
    public static final int NOT_SELECTED = -1;

    public static final String LOCATION = "city";
    public static final String LIVING_STATUS = "living_status";
    public static final String RELATIONSHIP = "relationship";
    public static final String GENDER = "gender";
    public static final String YES_NO = "yes_no";
    public static final String YES_NO_SOME = "yes_no_some";
    public static final String MARITAL_STATUS = "marital_status";
    public static final String HIGHEST_EDU = "highest_edu";
    public static final String JOB_NATURE = "job_nature";
    public static final String BIZ_INDUSTRY = "biz_industry";
    public static final String DRINK = "drink";
    public static final String SMOKE = "smoke";
    public static final String MONTHLY_INCOME = "monthly_income";
    public static final String BODY_SIZE = "body_size";
    public static final String MOBILE_PHONE_SERVICE_PROVIDER = "mp_provider";

    public static final String ZODIAC = "zodiac";

    public static final String HEIGHT = "height";

    public static final String FAMILY_ORDER = "family_order";
    public static final String CHILD_IND = "child_ind";

    public static final String SEARCH_AGE = "search_age";
    public static final String TIME = "time";
    public static final String TIME_48 = "time_48";
    public static final String PET = "pet";

    public static final String HOBBY = "hobby";
    public static final String TRIP = "trip";

    public static final String SPORT = "sport";

    public static final String FOOD = "food";

    public static final String PERSONALITY = "personality";
    public static final String RELIGION = "religion";

    public static final String PUBLIC_PRIVATE = "public_private";

    public static final String YEAR_OF_EXP = "exp_yr";

    public static final String POSITION = "position";

    public static final String PROF_QUALF = "prof_qualf";

    public static final String SHIFT = "shift";

    public static final String OVERSEA = "oversea";

    // Option for search
    public static final String SEARCH_BODY_SIZE = "search_body_size";
    public static final String SEARCH_DRINK = "search_drink";
    public static final String SEARCH_SMOKE = "search_smoke";
    public static final String SEARCH_SHIFT = "search_shift";
    public static final String SEARCH_TRIP = "search_trip";
    public static final String SEARCH_YES_NO = "search_yes_no";
    public static final String SEARCH_YES_NO_SOME = "search_yes_no_some";
    // for date option
    public static final String DAY_IN_MONTH = "day_in_month";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String SEARCH_GENDER = "SEARCH_GENDER";
    public static final String SEARCH_MONTHLY_INCOME = "search_monthly_income";
    public static final String SEARCH_HEIGHT = "search_height";
    public static final String FRD_REQ_SMOKE = "frd_req_smoke";
    public static final String FRD_REQ_DRINK = "frd_req_drink";
    public static final String SEARCH_NEED_NOT = "search_need_not";
    private static final long serialVersionUID = -8616514223741653596L;
    /**
     * Shared instance, created lazily by getInstance and replaced wholesale by load.
     */
    private static Options instance;
    /**
     * Static, so save does not write it and load does not change it; it starts as zh_TW and is
     * read by every label lookup and by Option.toString.
     */
    private static String locale = Option.LOCALE_ZH_TW;
    /**
     * These public lists are what save writes; each stays null until something fills it.
     */
    public List<Option> zodiacOption;
    public List<Option> locationOption;
    public List<Option> genderOption;
    public List<Option> yesNoOption;
    public List<Option> hobbyOption;
    public List<Option> livingStatusOption;
    public List<Option> maritalStatusOption;
    public List<Option> highestEduOption;
    public List<Option> monthlyIncomeOption;
    public List<Option> bizIndustryOption;
    public List<Option> timeOption;
    public List<Option> heightOption;
    public List<Option> religionOption;
    public List<Option> personalityOption;
    public List<Option> bodySizeOption;
    public List<Option> drinkOption;
    public List<Option> relationshipOption;
    public List<Option> searchGenderOption;
    public List<Option> searchAgeOption;
    public List<Option> jobNatureOption;
    public List<Option> time48Option;
    public List<Option> dayInMonthOption;
    public List<Option> monthOption;
    public List<Option> yearOption;
    public List<Option> foodOption;
    public List<Option> yearOfExpOption;
    public List<Option> yesNoSomeOption;
    public List<Option> smokeOption;
    public List<Option> sportOption;
    public List<Option> searchBodySizeOption;
    public List<Option> searchDrinkOption;
    public List<Option> searchSmokeOption;
    public List<Option> searchShiftOption;
    public List<Option> searchTripOption;
    public List<Option> searchYesNoOption;
    public List<Option> searchYesNoSomeOption;
    public List<Option> searchNeedNotOption;
    public List<Option> searchMonthlyIncomeOption;
    public List<Option> searchHeightOption;
    public List<Option> familyOrderOption;
    public List<Option> petOption;
    public List<Option> mpServiceProviderOption;
    public List<Option> childIndOption;

    public List<Option> positionOption;

    public List<Option> tripOption;

    public List<Option> shiftOption;
    public List<Option> overseaOption;

    public List<Option> publicPrivateOption;

    public List<Option> frdReqSmokeOption;
    public List<Option> frdReqDrinkOption;

    public Options() {
    }

    /**
     * Creates the instance on the first call only; after a load, this returns the loaded object
     * instead.
     */
    public static Options getInstance() {
        if (instance == null) {
            instance = new Options();
        }
        return instance;
    }

    public static void init() {
    }

    public static String getLocale() {
        return locale;
    }

    public static void setLocale(String locale) {
        Options.locale = locale;
    }

    /**
     * Writes this object and every non-null list through Java serialization, overwriting the file.
     * I/O errors are printed and swallowed, so the caller cannot tell whether the file was
     * written.
     */
    public void save(String filePath) {
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(this);
            out.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes into the static instance, not into this object, so callers must fetch
     * getInstance() again to see the data. On an I/O or class error the instance is left
     * unchanged.
     */
    public void load(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            ObjectInputStream in = new ObjectInputStream(fis);
            instance = (Options) in.readObject();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the file version; on success the caller's stream is closed along with the
     * ObjectInputStream.
     */
    public void load(InputStream inputStream) {
        try {
            ObjectInputStream in = new ObjectInputStream(inputStream);
            instance = (Options) in.readObject();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static Integer valueToKey(List<Option> list, String value) {
        int i;
        Option option;
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                if ((list.get(i)) instanceof Option) {
                    option = list.get(i);
                    if (StringUtils.equals(option.getValue(), value)) {
                        return option.getKey();
                    }
                }
            }
        }
        return null;

    }

    /**
     * Returns the first match's label for the current locale, which can be null even when the key
     * is found. A null key never matches, while an option whose own key is null throws
     * NullPointerException.
     */
    public static String keyToValue(List<Option> list, Integer key) {
        int i;
        Option option;
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                if ((list.get(i)) instanceof Option) {
                    option = list.get(i);
                    if (option.getKey().equals(key)) {
                        return option.getValue(locale);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns "Parent - Sub" using the current locale. Once the parent key matches, the search
     * stops, and null is returned if the sub label is blank.
     */
    public static String keyToValue(List<Option> list, Integer key, Integer subKey) {
        int i;
        Option option;
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                if ((list.get(i)) instanceof Option) {
                    option = list.get(i);
                    if (option.getKey().equals(key)) {
                        // A parent with no sub options yields a null sub label and so a null
                        // result. For example, parent label "A" and sub label "B" give "A - B".
                        String value = Options.keyToValue(option.getSubOption(), subKey);
                        if (StringUtils.isNotBlank(value)) {
                            return option.getValue(locale) + " - " + value;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Works like the three-argument keyToValue but returns only the sub label; a blank label such
     * as "  " also comes back as null.
     */
    public static String keyToSubValue(List<Option> list, Integer key, Integer subKey) {
        int i;
        Option option;
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                if ((list.get(i)) instanceof Option) {
                    option = list.get(i);
                    if (option.getKey().equals(key)) {
                        String value = Options.keyToValue(option.getSubOption(), subKey);
                        if (StringUtils.isNotBlank(value)) {
                            return value;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins labels with ", ". An empty choices list gives null, not "". Keys not found before the
     * first match are skipped; after it, they append the text "null".
     */
    public static String keyToValue(List<Option> list, List<ChoiceItem> choices) {
        String text = null;
        for (int j = 0; j < choices.size(); j++) {
            // The key is unboxed to int, then boxed again for the lookup, and a null choices list
            // throws. For keys 9, 1 and 2 where 9 is missing, text stays null, then becomes "A",
            // then "A, B".
            int key = choices.get(j).getKey();
            if (text == null) {
                text = Options.keyToValue(list, key);
            } else {
                text += ", " + Options.keyToValue(list, key);
            }
        }
        return text;
    }

    /**
     * Has no instanceof test, unlike the other lookups, so a null element throws
     * NullPointerException; an empty or null list gives false.
     */
    public static boolean validate(List<Option> list, Integer key) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the position in the list as given, counting skipped null entries, so it can be
     * passed straight to list.get. A null key or a null list gives NOT_SELECTED.
     */
    public static int keyToIndex(List<Option> list, Integer key) {
        int i;
        Option item;
        if (key != null && list != null) {
            for (i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Option) {
                    item = list.get(i);
                    if (item.getKey().equals(key)) {
                        return i;
                    }

                }
            }
        }
        return NOT_SELECTED;
    }

    /**
     * The result is a position within the matching parent's subOption list, not in the outer list.
     * A missing parent and a missing sub key both give NOT_SELECTED.
     */
    public static int keyToIndex(List<Option> list, Integer key, Integer subKey) {
        int i;
        Option option;
        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                if ((list.get(i)) instanceof Option) {
                    option = list.get(i);
                    if (option.getKey().equals(key)) {
                        return Options.keyToIndex(option.getSubOption(), subKey);
                    }

                }
            }
        }
        return NOT_SELECTED;
    }

    /**
     * Follows keyToIndex's rules, so a null key yields null rather than an exception.
     */
    public static Option keyToObject(List<Option> list, Integer key) {
        int index = Options.keyToIndex(list, key);
        if (index != NOT_SELECTED) {
            return list.get(index);
        } else {
            return null;
        }
    }

    /**
     * Copies the elements from index i to the end into a new list, leaving optionList unchanged.
     * For a list of 5 and i = 2 the result holds elements 2, 3 and 4. An i at or past the size
     * gives an empty list, and a negative i throws IndexOutOfBoundsException.
     */
    public static List<Option> removeFirst(List<Option> optionList, int i) {
        List<Option> list = new ArrayList<Option>();
        while (i < optionList.size()) {
            list.add(optionList.get(i));
            i++;
        }
        return list;
    }
}
