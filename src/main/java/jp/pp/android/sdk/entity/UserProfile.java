/*
 * Exposes read-only views of a user's public profile held in a ProfileNode tree, addressing values
 * by slash-separated paths. Gender, age bands and a nested custom-profile map are read directly.
 * getUserLocation builds UserLocation objects for each requested location type by finding the
 * matching nodes and converting each one with getUserLocationFromPPProfileCore. For the POISOON
 * type, home, work/school and POI nodes are first filtered by getPoisoon, which keeps those whose
 * recorded days of week and hours of day fall within the next one to five hours. A null profile
 * yields empty or null results rather than errors.
 */
package jp.pp.android.sdk.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.profile.ProfileNode;

/**
 * PPJP SDK ユーザのプロフィール(ユーザ設定による公開データ)を表します.
 *
 */
public class UserProfile {

    // ユーザ自宅情報場所
    private static final String HOME_PPATH = "/Profile/Home";
    // ユーザ職場（学校）情報場所
    private static final String WORKSCHOOL_PPATH = "/Profile/WorkSchool";
    // ユーザよく行く場所情報場所
    private static final String POI_PPATH = "/Profile/POIS/POI";

    // 地点ごとの情報
    private static final String LATLON_PPATH = "/LatLon";
    /**
     * Relative paths read under a location node; the CUR type reads these directly on the node.
     */
    private static final String LARGE_AREA_PPATH = "/AreaCodeA";
    private static final String MIDDLE_AREA_PPATH = "/AreaCodeB";
    private static final String SMALL_AREA_PPATH = "/AreaCodeC";
    private static final String DAYS_OF_WEEK_PPATH = "/DaysOfWeek";
    private static final String HOURS_OF_DAY_PPATH = "/HoursOfDay";
    private static final String VISIT_COUNT_PPATH = "/VisitCount";

    // 現在地情報場所
    private static final String CURRENT_LOCATION_PPATH = "/Context/RealTime/CurLocation";
    // 地点のエリア情報
    private static final String AREA_LATLLON_PPATH = "/Area/LatLon";
    /**
     * Used in place of the plain paths for every type other than CUR.
     */
    private static final String AREA_LARGE_AREA_PPATH = "/Area/AreaCodeA";
    private static final String AREA_MIDDLE_AREA_PPATH = "/Area/AreaCodeB";
    private static final String AREA_SMALL_AREA_PPATH = "/Area/AreaCodeC";

    // 性別
    private static final String PROFILE_GENDER_PPATH = "/Profile/Gender";
    // 年齢
    private static final String PROFILE_MALE_AGE = "/Profile/GenAge/MaleAgeTen";
    private static final String PROFILE_FEMALE_AGE = "/Profile/GenAge/FemaleAgeTen";

    /**
     * May be null; every public method checks it before use.
     */
    private final ProfileNode data;

    public UserProfile(ProfileNode core) {
        this.data = core;
    }

    /**
     * プロファイル(ユーザ設定による公開データ)に登録されている位置情報コアリストを出力します.
     *
     * @param core ProfileCoreのリスト入力です
     * @return USERLOCATION_POIOONリスト
     */
    private static ArrayList<ProfileNode> getPoisoon(List<ProfileNode> core) {
        // A null list gives null, and an empty list gives an empty result.
        if (core == null) {
            return null;
        }

        if (core.size() == 0) {
            return new ArrayList<ProfileNode>();
        }

        ArrayList<ProfileNode> coreListPoisOon = new ArrayList<ProfileNode>();
        // 1～5時間後の曜日を、時間のセットに登録する
        HashMap<String, Set<String>> daysOfWeekMap = new HashMap<String, Set<String>>();
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday whatever the locale, and the calendar
        // starts at the current time in the default time zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Adding one hour per step can cross midnight. At Saturday 22:30 the map becomes {"7":
        // {"23"}, "1": {"0", "1", "2", "3"}}.
        for (int i = 0; i < 5; i++) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            String dayOfWeekStr = String.valueOf(dayOfWeek);
            String hourOfDayStr = String.valueOf(hourOfDay);
            Set<String> hourOfDaySet = daysOfWeekMap.get(dayOfWeekStr);
            if (hourOfDaySet == null) {
                hourOfDaySet = new HashSet<String>();
                daysOfWeekMap.put(dayOfWeekStr, hourOfDaySet);
            }
            hourOfDaySet.add(hourOfDayStr);
        }

        // The label lets a node be added only once; the scan moves to the next node as soon as one
        // match is found.
        loop:
        for (ProfileNode currentLocation : core) {
            List<String> intendedDayOfWeeks = new ArrayList<String>();
            // Days are gathered across all value lists, and a node without any days is skipped.
            ArrayList<ArrayList<String>> dayOfWeekValues = currentLocation.getValueLists(DAYS_OF_WEEK_PPATH);
            if (dayOfWeekValues == null || dayOfWeekValues.size() == 0) {
                continue;
            }
            // 登録済み地点の曜日と、【1～5時間後の曜日】が同じか確認
            for (ArrayList<String> dayOfWeeks : dayOfWeekValues) {
                for (String dayOfWeek : dayOfWeeks) {
                    // Matching is on exact text, so a stored value must be the plain number, such
                    // as "7" and not "07".
                    if (daysOfWeekMap.containsKey(dayOfWeek)) {
                        intendedDayOfWeeks.add(dayOfWeek);
                    }
                }
            }
            if (intendedDayOfWeeks.size() == 0) {
                continue;
            }
            // 登録済み地点の時間が、【1～5時間後の時間】のうちいずれかと同じか確認
            ArrayList<ArrayList<String>> hoursOfDayValues = currentLocation.getValueLists(HOURS_OF_DAY_PPATH);
            if (hoursOfDayValues == null || hoursOfDayValues.size() == 0) {
                continue;
            }
            for (ArrayList<String> hourOfDays : hoursOfDayValues) {
                for (String hourOfDay : hourOfDays) {
                    // Days and hours are stored separately, so a node matches when any stored hour
                    // is in the set of any of its matching days. With the Saturday 22:30 map, days
                    // {"7"} with hours {"0"} do not match, while days {"1"} with hours {"0"} do.
                    for (String dayOfWeek : intendedDayOfWeeks) {
                        Set<String> hourOfDaySet = daysOfWeekMap.get(dayOfWeek);
                        if (hourOfDaySet.contains(hourOfDay)) { // 同じであればセット
                            coreListPoisOon.add(currentLocation);
                            continue loop;
                        }
                    }
                }
            }
        }

        // The result keeps the order of the input list.
        return coreListPoisOon;
    }

    /**
     * PPProfileCoreオブジェクトを元に、UserLocationを出力します。
     *
     * @param type UserLocationType入力です
     * @param core PPProfileCoreオブジェクト入力です
     * @return UserLocation オブジェクト
     */
    private static UserLocation getUserLocationFromPPProfileCore(UserLocation.UserLocationType type, ProfileNode core) {
        // A null node gives null, and callers drop it.
        if (core == null) {
            return null;
        }

        UserLocation userLocation = new UserLocation();
        userLocation.setType(type);
        // CUR reads values straight under the node; HOME, WORKSCHOOL, POIS and POISOON read them
        // under its "/Area" child.
        userLocation.setLatLngStr(core.getValue(UserLocation.UserLocationType.CUR.equals(type) ? LATLON_PPATH : AREA_LATLLON_PPATH));
        userLocation.setLargeAreaCode(core.getValue(UserLocation.UserLocationType.CUR.equals(type) ? LARGE_AREA_PPATH : AREA_LARGE_AREA_PPATH));
        userLocation.setMiddleAreaCode(core.getValue(UserLocation.UserLocationType.CUR.equals(type) ? MIDDLE_AREA_PPATH : AREA_MIDDLE_AREA_PPATH));
        userLocation.setSmallAreaCode(core.getValue(UserLocation.UserLocationType.CUR.equals(type) ? SMALL_AREA_PPATH : AREA_SMALL_AREA_PPATH));
        ArrayList<ArrayList<String>> daysOfWeeks = core.getValueLists(DAYS_OF_WEEK_PPATH);
        ArrayList<WeekDay> weekDayArrayList = new ArrayList<WeekDay>();
        // Days are set only when the node has a days list. Entries that are not numbers from 1 to
        // 7 are dropped: "1" maps to the first WeekDay constant, "8" is ignored, and the result
        // can be an empty array.
        if (daysOfWeeks != null) {
            for (ArrayList<String> list : daysOfWeeks) {
                for (String item : list) {
                    try {
                        int index = Integer.parseInt(item);
                        if (index > 0 && index <= 7) {
                            weekDayArrayList.add(WeekDay.values()[index - 1]);
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
            userLocation.setDaysOfWeek(weekDayArrayList.toArray(new WeekDay[weekDayArrayList.size()]));
        }
        ArrayList<ArrayList<String>> hoursOfDay = core.getValueLists(HOURS_OF_DAY_PPATH);
        ArrayList<Integer> hourArrayList = new ArrayList<Integer>();
        if (hoursOfDay != null) {
            for (ArrayList<String> list : hoursOfDay) {
                for (String item : list) {
                    try {
                        int index = Integer.parseInt(item);
                        // Hours that are not numbers from 0 to 23 are dropped in the same way.
                        if (index >= 0 && index < 24) {
                            hourArrayList.add(Integer.valueOf(index));
                        }
                    } catch (NumberFormatException nfe) {

                    }
                }
            }
            userLocation.setHoursOfDay(hourArrayList.toArray(new Integer[hourArrayList.size()]));
        }

        try {
            // A missing or non-numeric count makes parseInt throw, which leaves the visit count
            // unset.
            userLocation.setVisitCount(Integer.parseInt(core.getValue(VISIT_COUNT_PPATH)));
        } catch (NumberFormatException nfe) {

        }

        return userLocation;
    }

    /**
     * Never returns null: a missing profile or missing custom-profile data gives an empty map.
     */
    public HashMap<String, HashMap<String, Integer>> getCustomProfile() {
        HashMap<String, HashMap<String, Integer>> profile = null;
        if (data != null) {
            profile = AppInfo.getNestedIntMap(data, "/Profile/CustomProfile");
        }

        if (profile == null) {
            return new HashMap<String, HashMap<String, Integer>>();
        }

        return profile;
    }

    /**
     * Returns null when there is no profile, unlike getProfileGender, which returns an empty
     * string.
     */
    public final String getProfileFemaleAge() {
        return data == null ? null : data.getValue(PROFILE_FEMALE_AGE);
    }

    /**
     * "M" and "F" become the Japanese words for male and female; any other code, or no profile,
     * gives an empty string.
     */
    public final String getProfileGender() {
        if (data == null) {
            return "";
        }
        String gender = data.getValue(PROFILE_GENDER_PPATH);
        if ("M".equals(gender)) {
            gender = "男性";
        } else if ("F".equals(gender)) {
            gender = "女性";
        } else {
            gender = "";
        }
        return gender;
    }

    public final String getProfileMaleAge() {
        return data == null ? null : data.getValue(PROFILE_MALE_AGE);
    }

    /**
     * プロファイル(ユーザ設定による公開データ)に登録されている位置情報コアリストを出力します.
     *
     * @param type UserLocationType リスト入力です
     * @return UserLocation リスト
     */
    public List<UserLocation> getUserLocation(UserLocation.UserLocationType[] type) {
        // A null array gives null; an empty array or a missing profile gives an empty list.
        if (type == null) {
            return null;
        }

        if (type.length == 0) {
            return new ArrayList<UserLocation>();
        }

        if (data == null) {
            return new ArrayList<UserLocation>();
        }

        ArrayList<UserLocation> userLocationList = new ArrayList<UserLocation>();
        // Results follow the order of the type array, and a type listed twice adds its locations
        // twice.
        for (UserLocation.UserLocationType t : type) {
            switch (t) {
                case CUR:
                    ProfileNode currentLocation = data.getChild(CURRENT_LOCATION_PPATH);
                    UserLocation userLocation = getUserLocationFromPPProfileCore(UserLocation.UserLocationType.CUR, currentLocation);
                    if (userLocation != null) {
                        userLocationList.add(userLocation);
                    }
                    break;

                case HOME:
                    ProfileNode homeLocation = data.getChild(HOME_PPATH);
                    UserLocation userHomeLocation = getUserLocationFromPPProfileCore(UserLocation.UserLocationType.HOME, homeLocation);
                    if (userHomeLocation != null) {
                        userLocationList.add(userHomeLocation);
                    }
                    break;

                case WORKSCHOOL:
                    ProfileNode workSchoolLocation = data.getChild(WORKSCHOOL_PPATH);
                    UserLocation userWorkSchoolLocation = getUserLocationFromPPProfileCore(UserLocation.UserLocationType.WORKSCHOOL, workSchoolLocation);
                    if (userWorkSchoolLocation != null) {
                        userLocationList.add(userWorkSchoolLocation);
                    }
                    break;

                case POIS:
                    // Each POI child becomes its own entry.
                    ArrayList<ProfileNode> poiCoreList = data.getChildren(POI_PPATH);
                    if (poiCoreList != null) {
                        for (ProfileNode core : poiCoreList) {
                            UserLocation userPoisLocation = getUserLocationFromPPProfileCore(UserLocation.UserLocationType.POIS, core);
                            if (userPoisLocation != null) {
                                userLocationList.add(userPoisLocation);
                            }
                        }
                    }
                    break;

                case POISOON:
                    List<ProfileNode> home = null;
                    List<ProfileNode> workSchool = null;
                    List<ProfileNode> poiCoreList2 = null;
                    ArrayList<ProfileNode> totalList = new ArrayList<ProfileNode>();
                    // Here the home and work/school nodes come from getChildren, while the HOME
                    // and WORKSCHOOL cases above use getChild.
                    home = data.getChildren(HOME_PPATH);
                    if (home != null) {
                        if (!home.isEmpty()) {
                            totalList.addAll(home);
                        }
                    }
                    workSchool = data.getChildren(WORKSCHOOL_PPATH);
                    if (workSchool != null) {
                        if (!workSchool.isEmpty()) {
                            totalList.addAll(workSchool);
                        }
                    }
                    poiCoreList2 = data.getChildren(POI_PPATH);
                    if (poiCoreList2 != null) {
                        if (!poiCoreList2.isEmpty()) {
                            totalList.addAll(poiCoreList2);
                        }
                    }

                    // 取得したデータ全部から、1～5時間後の曜日・時間に該当する場所を取得
                    ArrayList<ProfileNode> poisoonList = getPoisoon(totalList);
                    // getPoisoon does not return null here, because totalList is never null.
                    for (ProfileNode core : poisoonList) {
                        // プロファイルの各位置情報からUserLocationに変換、変換済みのリストに追加
                        UserLocation poisoonLocation = getUserLocationFromPPProfileCore(UserLocation.UserLocationType.POISOON, core);
                        if (poisoonLocation != null) {
                            userLocationList.add(poisoonLocation);
                        }
                    }
                    break;
            }
        }

        return userLocationList;
    }
}
