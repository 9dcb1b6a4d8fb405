/*
 * Bindings that look up each view of a layout by id when they are constructed. The !! makes
 * construction throw NullPointerException as soon as any id is missing under the given root.
 * IapHomeTryFreeBinding nests a LayoutDescriptionBinding built from its layout_description child.
 * The static bind factories give Java callers the same constructors.
 */
package databinding

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.melretix.entertainment.ringsfree.R

class IapHomeTryFreeBinding(root: View) : ViewDataBinding(root) {
    val closeButton: View = root.findViewById<View>(R.id.close_button)!!
    val btnWebsite: View = root.findViewById<View>(R.id.btn_website)!!
    val layoutGoVip: View = root.findViewById<View>(R.id.layout_go_vip)!!
    /**
     * Searches only inside the layout_description view, so its four text views must sit under that
     * child.
     */
    val layoutDescription = LayoutDescriptionBinding(root.findViewById<View>(R.id.layout_description)!!)
    val vipBadge: View = root.findViewById<View>(R.id.vip_badge)!!
    val buyButton: TextView = root.findViewById<TextView>(R.id.buy_button)!!
    val tvTerms: TextView = root.findViewById<TextView>(R.id.tv_terms)!!
    val switchAutoRenew: CompoundButton = root.findViewById<CompoundButton>(R.id.switch_auto_renew)!!

    companion object {
        @JvmStatic
        fun bind(root: View) = IapHomeTryFreeBinding(root)
    }
}

class LayoutDescriptionBinding(root: View) : ViewDataBinding(root) {
    val tvDesYearTrialExplain: TextView = root.findViewById<TextView>(R.id.tv_des_year_trial_explain)!!
    val tvDay1: TextView = root.findViewById<TextView>(R.id.tv_day1)!!
    val tvDay2: TextView = root.findViewById<TextView>(R.id.tv_day2)!!
    val tvDay3: TextView = root.findViewById<TextView>(R.id.tv_day3)!!
}

class ActivityViewIapInfoBinding(root: View) : ViewDataBinding(root) {
    val tvExpireDate: TextView = root.findViewById<TextView>(R.id.tv_expire_date)!!
    val btnBack: View = root.findViewById<View>(R.id.btn_back)!!
    val btnClose: View = root.findViewById<View>(R.id.btn_close)!!
    val btnWebsite: View = root.findViewById<View>(R.id.btn_website)!!

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityViewIapInfoBinding(root)
    }
}
