/*
 * Builds the settings menu screen as a fixed list of ten icon and label pairs shown in a vertical
 * RecyclerView. The list is built in memory inside onCreate and passed to MorePageAdapter, which
 * receives this activity as its context. Nothing is persisted here, and the toolbar back icon just
 * finishes the screen.
 */
package com.zenbelix.mvp.more

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.adapter.MorePageAdapter
import com.zenbelix.data.model.SettingModel
import com.zenbelix.mvp.base.BaseActivity

class MoreActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)

        // The entries are added in the order the adapter receives them. Reordering or inserting
        // here changes the list positions the adapter sees.
        val list: ArrayList<SettingModel> = ArrayList()
        // The !! makes onCreate throw if a drawable resource cannot be resolved, so every icon id
        // must exist.
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_heart)!!, "لیست علاقه مندی ها"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_moon)!!, "مطالعه در شب"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_auto_theme)!!, "تغییر تم اتوماتیک"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_0)!!, "دریافت مطالب مهم"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_1)!!, "پاکسازی حافظه موقت"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_2)!!, "بازیابی تنظیمات اولیه"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_3)!!, "ارتباط با ما"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_4)!!, "آخرین تغییرات"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_5)!!, "اشتراک گذاری اپلیکیشن"))
        list.add(SettingModel(ContextCompat.getDrawable(this, R.drawable.ic_setting_6)!!, "امتیاز به اپلیکیشن"))

        val rv_setting = findViewById<RecyclerView>(R.id.rv_setting)
        rv_setting.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A new adapter and list are created on each onCreate, including after configuration
        // changes.
        rv_setting.adapter = MorePageAdapter(this, list)

        findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener { finish() }
    }

}
