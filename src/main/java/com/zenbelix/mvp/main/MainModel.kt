/*
 * Declares the two network fetches whose results are reported back to a MainPresenter.
 */
package com.zenbelix.mvp.main

interface MainModel {
    fun getConfigDataModel(presenter: MainPresenter)
    fun getAppDataModel(presenter: MainPresenter, isFirstOpen: Boolean)
}
