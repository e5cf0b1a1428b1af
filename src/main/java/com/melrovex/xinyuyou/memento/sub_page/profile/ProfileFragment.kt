package com.melrovex.xinyuyou.memento.sub_page.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.memento.sub_page.PresentPackSubPageIdeal
import com.melrovex.xinyuyou.memento.sub_page.profile.password_setting.PasswordSettingFragment
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.utils.LocalHelper

/**
 * The profile page: opens the password setting over the user centre and toggles the language.
 */
class ProfileFragment : XinYuYouFragment(), PresentPackSubPageIdeal {

    override fun getLayoutId(): Int = R.layout.yt_auth_center_profile_fragment

    override fun icon(): Int = R.drawable.yt_auth_center_ic_profile

    override fun title(): Int = R.string.yt_auth_center_profile

    override fun pageId(): Int = PAGE_ID

    override fun onRootView(): View = requireView()

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mPasswordSetting).setOnClickListener {
            // Added to the activity's container with a back stack entry, which its pop() takes off.
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.mPresentPackContainer, PasswordSettingFragment.newInstance())
                .addToBackStack(null)
                .commit()
        }
        // The toggle restarts the activity, so the pages come back in the new language.
        view.findViewById<View>(R.id.mLanguageToggle).setOnClickListener {
            LocalHelper.toToggle(requireActivity() as AppCompatActivity)
        }
    }

    companion object {
        /**
         * Matches the id of this page's entry in the game config's buttonConfigLs.
         */
        const val PAGE_ID = 4

        fun newInstance(): ProfileFragment = ProfileFragment()
    }
}
