/*
 * Base for screens that inflate their layout by id and then bind it to the generated ViewBinding
 * type given as the type argument. It calls setupUI only once that binding is set.
 */
package com.garrotra.mobilepos.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * A screen with its layout bound to [B], the layout's generated binding class.
 */
abstract class BaseFragment<B : ViewBinding> : Fragment() {
    var viewDataBinding: B? = null
    var progressDialog: Dialog? = null

    abstract fun getLayoutId(): Int

    abstract fun setupUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // B is read from the direct superclass, so a screen must extend BaseFragment<ItsBinding>
        // itself; a generic class in between would leave a type variable here and the cast to
        // Class would fail.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        viewDataBinding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        setupUI()
    }
}
