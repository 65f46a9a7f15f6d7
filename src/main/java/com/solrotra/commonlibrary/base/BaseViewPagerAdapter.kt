/*
 * Serves fragments to a ViewPager by position, and the page count comes from the fragment list.
 * titles is indexed by the same position, so it needs at least as many entries as there are
 * fragments.
 */
package com.solrotra.commonlibrary.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Fragment 分页适配器：标题与页面一一对应
 */
class BaseViewPagerAdapter(fm: FragmentManager, private val titles: List<String>, private val fragments: MutableList<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
