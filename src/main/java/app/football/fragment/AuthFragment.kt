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
    lateinit var ivLogo: ImageView
    lateinit var emailField: EditText
    lateinit var button: Button
    lateinit var tvRelogin: TextView

    /**
     * onResume calls this each time the screen resumes; screens with content to load override it.
     */
    open fun loadData() {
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
        ivLogo = view.findViewById(R.id.iv_logo)
        emailField = view.findViewById(R.id.et_email)
        button = view.findViewById(R.id.btn_login)
        tvRelogin = view.findViewById(R.id.tv_relogin)
    }
}
