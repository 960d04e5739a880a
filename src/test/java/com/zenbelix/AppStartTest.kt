package com.zenbelix

import android.view.View
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTestBase() {
    @Test
    fun firstOpenFetchesConfigAndDataThenShowsFourTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("tabs") { activity.vp_main.adapter?.count == 4 }
        assertEquals(3, activity.vp_main.currentItem)
        assertFalse(Setting.isFirstOpen())
        assertEquals(3, Setting.getIrCatList().size)
    }
}
