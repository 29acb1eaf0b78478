package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase

/**
 * The user's newsletters. Their settings are a page of the authenticated website
 * (ApplicationData.getNewsletterSettingsURL), so nothing is kept here between two users.
 */
class NewsletterRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    /** Called on every change of user: what was known of the previous user's newsletters is void. */
    fun invalidate() {}
}
