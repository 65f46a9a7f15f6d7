/*
 * Fragment base that inflates the subclass's layout without attaching it to the container. Once
 * the view exists, it optionally sets up the status bar and then hands the root view to
 * onInitView.
 */
package com.android.framework.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

/**
 * Fragment 基类：加载 setLayoutId() 的布局后交给 onInitView，并提供沉浸式状态栏
 */
abstract class BaseFragment : Fragment() {

    /**
     * Built on first access, so fragments that never enable or use it create no ImmersionBar.
     */
    val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }

    /**
     * 每一个页面需要实现的布局文件Id
     */
    abstract fun setLayoutId(): Int

    /**
     * 每一个页面初始化需要实现的方法
     */
    abstract fun onInitView(rootView: View)

    /**
     * 返回 true 时在视图创建后按默认样式初始化沉浸式状态栏
     */
    open fun enabledImmersionBar(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (enabledImmersionBar()) immersionBar.init()
        onInitView(view)
    }
}
