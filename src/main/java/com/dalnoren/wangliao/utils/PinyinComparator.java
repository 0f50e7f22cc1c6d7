/*
 * Orders ContactBean entries by their letters string. "@" sorts before any other value and "#"
 * after any other value, while all other strings compare lexically.
 */
package com.dalnoren.wangliao.utils;

import com.dalnoren.wangliao.bean.ContactBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactBean> {
    public static PinyinComparator instance;
    public static PinyinComparator getInstance() {
        if (instance == null) {
            instance = new PinyinComparator();
        }
        return instance;
    }
    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        // Equal letters return 0 before the special cases are checked. Example: "@" vs "B" gives
        // -1, "B" vs "#" gives -1, and "A" vs "B" gives the negative result of compareTo.
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
