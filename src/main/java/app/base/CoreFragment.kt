/*
 * Fragment base class that inflates getLayoutId without attaching it to the container, then runs
 * initView followed by initData once the view exists.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class CoreFragment : Fragment() {
    
    /**
     * get title
     * @return String
     */
    abstract fun getPageName(): String
    
    /**
     * get Layout id
     * @return Int
     */
    abstract fun getLayoutId(): Int
    
    /**
     * 初始化View
     */
    abstract fun initView()
    
    /**
     * 初始化数据
     */
    abstract fun initData()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both hooks run before super.onViewCreated, and getView already returns the inflated
        // layout here, so the hooks can look up child views.
        initView()
        initData()
        super.onViewCreated(view, savedInstanceState)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
