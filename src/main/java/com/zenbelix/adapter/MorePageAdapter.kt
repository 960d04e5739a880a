/*
 * Backs a settings list in which two positions are blank spacers, three are switches and the rest
 * are tappable rows, with each row's title and icon taken from the supplied SettingModel list.
 * getItemViewType fixes the layout for each position, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder maps the position back to a list index, fills the row and attaches
 * a click action chosen by that same position. Theme changes and the reset write through Setting
 * and then recreate the hosting MoreActivity, so clicks only work when the context is that
 * activity. The change-log dialog is built on first use and then reused.
 */
package com.zenbelix.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.SettingModel
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.more.CallUsActivity
import com.zenbelix.mvp.more.MoreActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

import java.util.ArrayList

class MorePageAdapter(val mContext: Context,
                      val list: ArrayList<SettingModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created by showChangeLogDialog on the first tap of the change-log row and reused after that;
     * isInitialized guards every access made before then.
     */
    private lateinit var changeLogDialog: Dialog

    /**
     * Type 0 gets the switch layout, 1 the empty spacer and any other type the default row;
     * SwitchViewHolder extends DefaultViewHolder, so binding can fill both as a default row first.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> SwitchViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_switch, parent, false))
            1 -> SpaceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_space, parent, false))
            else -> DefaultViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_default, parent, false))
        }
    }

    /**
     * Two more rows than list entries, because positions 0 and 7 are spacers with no list item.
     */
    override fun getItemCount(): Int = list.size + 2

    /**
     * Types depend on position only, not on list contents: 0 and 7 are spacers (1), 2 to 4 are
     * switches (0), and every other position, including 1, 5, 6 and 8 onward, is a default row
     * (2).
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0, 7 -> 1
            2, 3, 4 -> 0
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 1) {
            //do nothing
        } else {
            (holder as DefaultViewHolder).title.setText(list[if (position > 7) position - 2 else position - 1].title)
            GlideApp.with(mContext).load(list[if (position > 7) position - 2 else position - 1].iv).into(holder.icon)

            // Switch state is read from Setting on every bind, and each switch's analytics event
            // is sent at bind time, not on tap.
            if (holder.itemViewType == 0) {
                when (position) {
                    2 -> {
                        AppController.sendToFirebaseAnalytics("setting_night_mode")
                        (holder as SwitchViewHolder).switch.isChecked = !Setting.isDayMode()
                    }
                    3 -> {
                        AppController.sendToFirebaseAnalytics("setting_auto_night_mode")
                        (holder as SwitchViewHolder).switch.isChecked = Setting.isAutoTheme()
                    }
                    4 -> {
                        AppController.sendToFirebaseAnalytics("setting_disable_notification")
                        (holder as SwitchViewHolder).switch.isChecked = Setting.isNotificationEnable()
                    }
                }
            }

            // The listener captures the bound position, so each action is chosen by row position;
            // positions with no branch below do nothing when tapped.
            holder.base.setOnClickListener {

                if (holder.itemViewType == 0) {
                    when (position) {
                        2 -> {//night mode
                            // The setting is written and the recreate flag is set before the
                            // activity is recreated, so the rebuilt screen reads the new value.
                            Setting.toggleDayMode()
                            Setting.setRecreated()
                            (mContext as MoreActivity).recreate()
                        }
                        3 -> {//auto day night
                            Setting.toggleAutoTheme()
                            Setting.setRecreated()
                            (mContext as MoreActivity).recreate()
                        }
                        // No recreate is needed here; the switch shows the value that
                        // toggleEnableNotification returns.
                        4 -> {//notification
                            (holder as SwitchViewHolder).switch.isChecked = Setting.toggleEnableNotification()
                        }
                    }
                } else if (holder.itemViewType == 2) {
                    when (position) {
                        1 -> {
                            AppController.sendToFirebaseAnalytics("setting_favorites")
                            (mContext as MoreActivity).startActivity(Intent(mContext, FavsActivity::class.java))
                        }
                        // Opens the system app-details screen for this package through a package
                        // URI.
                        5 -> {
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            val uri = Uri.fromParts("package", mContext.packageName, null)
                            intent.data = uri
                            (mContext as MoreActivity).startActivity(intent)
                        }
                        // Clears every stored setting, then recreates the activity in the same
                        // order as the theme switches.
                        6 -> {
                            Setting.resetAllSetting()
                            Setting.setRecreated()
                            (mContext as MoreActivity).recreate()
                        }
                        8 -> {
                            (mContext as MoreActivity).startActivity(Intent(mContext, CallUsActivity::class.java))
                        }
                        9 -> showChangeLogDialog()
                        10 -> {
                            // Shares a plain-text message that ends with this package's market URL
                            // through the system chooser.
                            val sendIntent = Intent(Intent.ACTION_SEND)
                            sendIntent.type = "text/plain"
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "دانلود رایگان جامع ترین اپلیکیشن بارداری و کودک یاری در ایران\nنسخه اندروید:\n${Setting.getMarketUrl(mContext.packageName)}")
                            (mContext as MoreActivity).startActivity(Intent.createChooser(sendIntent, "اشتراک اپلیکیشن"))
                        }
                        11 -> {
                            // Rating is recorded before anything is launched; if the market rating
                            // intent fails, a plain ACTION_VIEW of the market URL is tried, and a
                            // failure there is ignored.
                            Setting.setRated()
                            try {
                                (mContext as MoreActivity).startActivity(Setting.getMarketRatingIntent(mContext.packageName))
                            } catch (ex: Exception) {
                                try {
                                    (mContext as MoreActivity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Setting.getMarketUrl(mContext.packageName))))
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private fun showChangeLogDialog() {
        // After the first call, the cached dialog is only shown again; its layout and list are not
        // rebuilt.
        if(::changeLogDialog.isInitialized) {
            changeLogDialog.show()
            return
        }

        val dialog = Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_log);
        // getWindow can return null, so the full-screen size, centred gravity and transparent
        // background are applied only when a window exists.
        val window: Window? = dialog.getWindow();
        if(window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }
        changeLogDialog = dialog

        // Change entries come from the appHistory string array and are laid out vertically by
        // ChangeHistoryAdapter.
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_change_history)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = ChangeHistoryAdapter(mContext, mContext.resources.getStringArray(R.array.appHistory))

        changeLogDialog.findViewById<TextView>(R.id.tv_change_history_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dismissing keeps the cached instance, so the next call can show it again.
                changeLogDialog.dismiss()
            }
        })
        changeLogDialog.show()
    }
    /**
     * Base holder for both switch and default rows; base is the view that receives taps.
     */
    open inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_itemSetting)
        val title: TextView = itemView.findViewById(R.id.tv_itemSetting)
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_itemSetting_base)
    }

    inner class SwitchViewHolder(itemView: View) : DefaultViewHolder(itemView) {
        val switch: SwitchCompat = itemView.findViewById(R.id.switch_itemSetting)
    }

    inner class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
