/*
 * Maps each listed ListType constant, by its ordinal, to a fixed switch case number from 1 to 3.
 */
package app.adapter;

import app.model.ListType;

/**
 * 将ListType的各个值映射为switch分支序号
 */

public final class ListTypeSwitchMap {
    /**
     * Sized by ListType.values(); any constant not assigned below keeps the default 0.
     */
    public static final int[] LIST_TYPE_CASES = new int[ListType.values().length];

    static {
        LIST_TYPE_CASES[ListType.FILTER_LIST.ordinal()] = 1;
        LIST_TYPE_CASES[ListType.PROCESSED_LIST.ordinal()] = 2;
        LIST_TYPE_CASES[ListType.ALL_LIST.ordinal()] = 3;
    }
}
