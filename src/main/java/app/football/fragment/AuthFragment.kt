package app.football.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballplayer.R

/**
 * Cho phep nguoi dung nhap email de dang nhap vao he thong.
 */
open class AuthFragment : Fragment() {
    lateinit var logoImage: ImageView
    lateinit var etField: EditText
    lateinit var btn: Button
    lateinit var reloginText: TextView

    /**
     * Subclasses must override this. The base version throws, and onResume calls it each time the
     * screen resumes.
     */
    open fun loadData() {
        throw NullPointerException()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.ft_auth_screen, container, false)
        return rootView
    }

    /**
     * Binds the input views. They cannot be used before this runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logoImage = view.findViewById(R.id.iv_logo)
        etField = view.findViewById(R.id.et_email)
        btn = view.findViewById(R.id.btn_login)
        val error = view.findViewById<TextView>(R.id.tv_error)
        reloginText = view.findViewById(R.id.tv_relogin)
    }
}
