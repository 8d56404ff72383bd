/*
 * A base for ViewModels that also watch a lifecycle. bindLifecycle registers the ViewModel, and
 * the owner's events then reach the DefaultLifecycleObserver methods, which do nothing unless
 * overridden. uiState holds no value until one is set or posted.
 */
package cn.briletia.gumpert.common.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel(), DefaultLifecycleObserver {

    enum class UiState { IS_LOADING, IS_SUCCESS }

    val uiState = MutableLiveData<UiState>()

    /**
     * Makes this ViewModel an observer of the owner's lifecycle; subclasses add their own bindings.
     */
    open fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }
}
