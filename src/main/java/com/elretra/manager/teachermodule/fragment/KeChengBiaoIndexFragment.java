/*
 * Builds the schedule screen's pager from the signed-in user's group memberships. afterView walks
 * the session's groups and turns each detail entry of a group with id 102 or 106 into a
 * KeChengClassModel. It then removes repeated class ids, sorts the list with the reflection-based
 * comparator helpers and fills the fragments list that the inner adapter serves. With a 102 group
 * the pager holds two pages, a KeChengRenkeFragment and a KeChengBiaoFragment; with only a 106
 * group it holds just the second one and the first tab is hidden; with neither, an empty view
 * replaces the pager. selectTab keeps the pager position and the two tab headers in step, whether
 * the change comes from a swipe or a tab click.
 */
package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.K12ViewPagerAdapter;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KeChengClassModel;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeChengBiaoIndexFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Set as soon as any group with id 102 is seen, even when its detail list is empty; it alone
     * decides whether the two-page layout is used.
     */
    private boolean hasRenkeGroup = false;
    /**
     * Set by any group with id 106; read only when hasRenkeGroup is false, to choose between the
     * single class page and the empty view.
     */
    private boolean hasClassGroup = false;
    private PersonalModel personalModel;
    private ViewPager viewPager;
    private RelativeLayout renkeLayout;
    private RelativeLayout kechengLayout;
    private TextView renkeTitle;
    private TextView kechengTitle;
    private View renkeIndicator;
    private View kechengIndicator;
    /**
     * Pages in pager order; filled once in afterView before the adapter is attached, then read by
     * mAdapter and by setOffscreenPageLimit.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private LinearLayout emptyLayout;
    /**
     * Entries from both group kinds are appended here, so a class listed under both groups appears
     * twice until the TreeSet below drops the repeat.
     */
    private List<KeChengClassModel> classModels = new ArrayList<>();

    public static KeChengBiaoIndexFragment newInstance() {
        KeChengBiaoIndexFragment fragment = new KeChengBiaoIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.layout.activity_kechengbiao;
    }

    @Override
    public void bindView(View view) {
        renkeLayout = $(view, ResourceIds.id.kc_layout_renke);
        kechengLayout = $(view, ResourceIds.id.kc_layout_kecheng);
        renkeTitle = $(view, ResourceIds.id.kc_title_renke);
        kechengTitle = $(view, ResourceIds.id.kc_title_kecheng);
        renkeIndicator = $(view, ResourceIds.id.kc_view_renke);
        kechengIndicator = $(view, ResourceIds.id.kc_view_kecheng);
        renkeLayout.setOnClickListener(this);
        kechengLayout.setOnClickListener(this);
        viewPager = $(view, ResourceIds.id.kc_viewpager);
        emptyLayout = $(view, ResourceIds.id.kc_layout);
    }

    @Override
    public void afterView() {
        personalModel = SessionManager.getInstance().getPersonalInfo(getActivity());
        // The two id checks are separate ifs, but they test different ids, so each group feeds at
        // most one of the branches.
        for (PersonalModel.DetailsEntity.GroupEntity groupEntity : personalModel.getDetails().getGroup()) {
            if (groupEntity.getGroup_id() == 102) {
                hasRenkeGroup = true;
                // The detail is treated as a raw List and wrapped in a JSONArray so each element
                // can be read with optInt and optString, which give 0 or an empty string when a
                // key is absent.
                List classListModels = (List) groupEntity.getDetail();
                JSONArray teacherGroup = new JSONArray(classListModels);
                // An empty detail list skips only this group; later groups are still examined.
                if (teacherGroup.length() == 0) {
                    continue;
                }
                for (int i = 0; i < teacherGroup.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) teacherGroup.get(i);
                    } catch (JSONException e) {
						 e.printStackTrace();
                    }
                    // The display name is the grade name directly followed by the class name with
                    // no separator, e.g. "A" and "B" give "AB".
                    KeChengClassModel classModel = new KeChengClassModel(jsonObject.optInt("grade_id"),jsonObject.optInt("listorder"),jsonObject.optInt("class_id"),jsonObject.optString("grade_name") + jsonObject.optString("class_name"));
                    classModels.add(classModel);
                }
            }
            if (groupEntity.getGroup_id()==106) {
                hasClassGroup = true;
                List classListModels = (List) groupEntity.getDetail();
                JSONArray teacherGroup = new JSONArray(classListModels);
                // An empty list skips this group.
                if (teacherGroup.length() == 0) {
                    continue;
                }
                for (int i = 0; i < teacherGroup.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) teacherGroup.get(i);
                    } catch (JSONException e) {
						 e.printStackTrace();
                    }
                    KeChengClassModel classModel = new KeChengClassModel(jsonObject.optInt("grade_id"),jsonObject.optInt("listorder"),jsonObject.optInt("class_id"),jsonObject.optString("grade_name") + jsonObject.optString("class_name"));
                    classModels.add(classModel);
                }
            }
        }
        //去除classModels的重复数据
        Set<KeChengClassModel> teacherScheduleSet = new TreeSet<>((a, b) -> {
            // 字符串则按照asicc码升序排列
            return String.valueOf(a.getClass_id()).compareTo(String.valueOf(b.getClass_id()));
        });
        // The TreeSet counts two models as equal when their class ids match as strings, so addAll
        // keeps the first model seen for each class id and drops later ones; the set's own order
        // is discarded by the sort below.
        teacherScheduleSet.addAll(classModels);
        ArrayList<KeChengClassModel> newList = new ArrayList<>(teacherScheduleSet);
        // Keys apply in turn: grade_id ascending, then listorder descending, then class_id
        // ascending. Two classes in grade 1 with listorder 5 and 2 come out with 5 first, and any
        // grade 2 class follows both.
        sortByFields(newList, new String[]{"grade_id", "listorder", "class_id"}, new boolean[]{true, false, true});

        if (hasRenkeGroup) {
            // 老师课表
            Fragment fragment1 = KeChengRenkeFragment.newInstance(1, String.valueOf(personalModel.getDetails().getTeacher_id()));
            Fragment fragment2 = KeChengBiaoFragment.newInstance(newList);
            fragments.add(fragment1);
            fragments.add(fragment2);
        } else {
            // Single-page mode: the first tab is hidden and the remaining tab is made inert and
            // drawn in the unselected style without an indicator, since there is nothing to switch
            // to.
            renkeLayout.setVisibility(View.GONE);
            kechengLayout.setVisibility(View.VISIBLE);
            kechengIndicator.setVisibility(View.GONE);
            kechengLayout.setClickable(false);
            kechengLayout.setFocusable(false);
            kechengTitle.setTextColor(getResources().getColor(ResourceIds.color._444444));
            if (!hasClassGroup) {
                // 无课表
                emptyLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                // Returning here leaves fragments empty and the pager with no adapter or page
                // listener.
                return;
            }
            // 班级课表
            Fragment fragment2 = KeChengBiaoFragment.newInstance(newList);
            fragments.add(fragment2);
        }
        // A limit equal to the page count keeps every page attached, so switching tabs does not
        // rebuild the pages or repeat their loading.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new mAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectTab(0);


    }

    //比较器排序
    public static <E> void sortByFields(List<E> list, final String[] fieldNames,
                                        final boolean[] order) {
        // fieldNames and order are parallel arrays where order[i] true sorts fieldNames[i]
        // ascending; mismatched lengths fail before any sorting.
        if (fieldNames.length != order.length) {
            throw new RuntimeException("属性数组元素个数和升降序数组元素个数不相等");
        }
        // Keys are compared in turn and the first nonzero result decides; when all keys tie the
        // pair keeps its relative order, since Collections.sort is stable.
        Collections.sort(list, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                try {
                    int ret = 0;
                    for (int i = 0; i < fieldNames.length; i++) {
                        ret = compareByField(fieldNames[i], order[i], a, b);
                        if (ret != 0) {
                            break;
                        }
                    }
                    return ret;
                } catch (Exception ex) {
					 // Any reflection or comparison failure, such as a field name not declared on
					 // the element's class, makes the pair compare as equal instead of ending the
					 // sort.
					 ex.printStackTrace();
                    return 0;
                }
            }
        });
    }

    /**
     * Compares two field values as strings. Numbers are zero-padded to a shared width so string
     * order follows numeric order for non-negative integers: 9 and 12 become "09" and "12", so 9
     * sorts first, whereas plain "9" would sort after "12". Dates are compared the same way
     * through their millisecond times, and other types by plain toString order.
     */
    private static <E> int compareByField(String fieldName, boolean ascending,
                                          E a, E b) throws Exception {
        Object value1 = getFieldValue(a, fieldName);
        Object value2 = getFieldValue(b, fieldName);
        String str1 = value1.toString();
        String str2 = value2.toString();
        if (value1 instanceof Number && value2 instanceof Number) {
            // The width is the longer of the two plain string forms, e.g. 7 and 150 give width 3,
            // so 7 becomes "007".
            int maxIntegerLength = Math.max(str1.length(), str2.length());
            str1 = formatNumber((Number) value1, maxIntegerLength);
            str2 = formatNumber((Number) value2, maxIntegerLength);
        } else if ((value1 instanceof Date) && (value2 instanceof Date)) {
            long lg1 = ((Date) value1).getTime();
            long lg2 = ((Date) value2).getTime();
            int maxIntegerLength = Long.toString(Math.max(lg1, lg2)).length();
            str1 = formatNumber(lg1, maxIntegerLength);
            str2 = formatNumber(lg2, maxIntegerLength);
        }
        return ascending ? str1.compareTo(str2) : str2.compareTo(str1);
    }

    /**
     * Only fields declared directly on the object's runtime class are found; an inherited or
     * absent name makes getDeclaredField throw NoSuchFieldException.
     */
    public static Object getFieldValue(Object object, String fieldName) throws Exception {
        Field field = object.getClass().getDeclaredField(fieldName);
        // When the field is not accessible, access is opened just for the read and then restored
        // to its previous setting.
        boolean accessible = field.isAccessible();
        if (!accessible) {
            field.setAccessible(true);
            Object value = field.get(object);
            field.setAccessible(accessible);
            return value;
        }
        return field.get(object);
    }

    /**
     * Grouping is turned off so no separators break the padding, and equal minimum and maximum
     * integer digits pad shorter numbers with leading zeros, e.g. 5 with maxLength 3 gives "005".
     */
    public static String formatNumber(Number num, int maxLength) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumIntegerDigits(maxLength);
        numberFormat.setMinimumIntegerDigits(maxLength);
        return numberFormat.format(num);
    }

    @Override
    public void onClick(View view) {
        // The first header maps to page 0 and the second to page 1; selectTab moves the pager, and
        // a page change also fires onPageSelected, which repaints the headers again.
        int id = view.getId();
        if (id == ResourceIds.id.kc_layout_renke) {
            selectTab(0);

        } else if (id == ResourceIds.id.kc_layout_kecheng) {
            selectTab(1);

        }
    }

    /**
     * Only indexes 0 and 1 have a header style; any other index moves the pager but leaves the
     * headers unchanged.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
        switch (index) {
            case 0:
                renkeTitle.setTextColor(getResources().getColor(ResourceIds.color._ff3b30));
                renkeIndicator.setVisibility(View.VISIBLE);
                kechengTitle.setTextColor(getResources().getColor(ResourceIds.color._444444));
                kechengIndicator.setVisibility(View.GONE);
                break;
            case 1:
                renkeTitle.setTextColor(getResources().getColor(ResourceIds.color._444444));
                renkeIndicator.setVisibility(View.GONE);
                kechengTitle.setTextColor(getResources().getColor(ResourceIds.color._ff3b30));
                kechengIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Serves the prebuilt fragments by position; titles are null because the tab headers are
     * separate views in the layout.
     */
    private class mAdapter extends K12ViewPagerAdapter {

        public mAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getPageCount() {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getTitle(int position) {
            return null;
        }
    }
}
