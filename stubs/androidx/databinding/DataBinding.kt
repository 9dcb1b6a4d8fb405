// Stand-in for the AndroidX data-binding runtime, which is not served: the observables the code
// uses, and setContentView, which binds the layout through its binding class databinding.<Name>Binding.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

open class ObservableField<T>(private var value: T? = null) {
    fun get(): T? = value
    fun set(value: T?) { this.value = value }
}

class ObservableInt(private var value: Int = 0) {
    fun get() = value
    fun set(value: Int) { this.value = value }
}

class ObservableBoolean(private var value: Boolean = false) {
    fun get() = value
    fun set(value: Boolean) { this.value = value }
}

abstract class ViewDataBinding(val root: View)

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val name = activity.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        @Suppress("UNCHECKED_CAST")
        return Class.forName("databinding.${name}Binding").getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
