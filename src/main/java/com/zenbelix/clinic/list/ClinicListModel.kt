/*
 * Contract for fetching a clinic list from a URL and reporting back to a presenter.
 */
package com.zenbelix.clinic.list

interface ClinicListModel
{
    fun getNewsList(presenter: ClinicListPresenter, url: String)
}
