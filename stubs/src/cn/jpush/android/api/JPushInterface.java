// Stand-in for JPush's JPushInterface (JPush is a push service that is not here); written from the app's callers.
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    /**
     * 去掉空标签和含字母、数字、_@!#$&*+=.| 以外字符的标签
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.matches("[\\w@!#$&*+=.|]{1,40}")) {
                valid.add(tag);
            }
        }
        return valid;
    }

    /**
     * 没有推送服务，标签无处登记
     */
    public static void addTags(Context context, int sequence, Set<String> tags) {
    }
}
