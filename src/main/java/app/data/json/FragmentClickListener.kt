/*
 * On any click, shows its fixed fragment in the holder's activity through FragmentNavigator.
 */
package app.data.json

import android.view.View
import androidx.fragment.app.Fragment

/**
 * 切换Fragment的监听器
 */
class FragmentClickListener(val holder: ToolbarHolder, val fragment: Fragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        FragmentNavigator.showFragment(holder.activity, fragment)
    }

}
