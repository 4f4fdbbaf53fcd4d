/*
 * Shows a fixed about screen: it inflates the about layout, sets the host activity's title, and
 * fills four text views from string resources, with the version and build values formatted into
 * their resource templates.
 */
package app.policy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballplayer.R
import com.qualelia.footballsession.view.MainActivity

class AboutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_drawer_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast assumes the fragment is hosted by MainActivity; any other host throws a
        // ClassCastException here.
        val mainActivity = activity as MainActivity
        mainActivity.title = getString(R.string.about)

        val tvVersion = view.findViewById<TextView>(R.id.tv_version)
        val tvBuild = view.findViewById<TextView>(R.id.tv_build)
        val tvDeveloper = view.findViewById<TextView>(R.id.tv_developer)
        val tvCompany = view.findViewById<TextView>(R.id.tv_company)
        // The version and build values are literals in this method, not read from the installed
        // package, so they change only when this code is edited.
        tvVersion.text = String.format(getString(R.string.version), "1.03(#20)")
        tvBuild.text = String.format(getString(R.string.build), 20)
        tvDeveloper.text = getString(R.string.corporate_name)
        tvCompany.text = getString(R.string.license)
    }
}
