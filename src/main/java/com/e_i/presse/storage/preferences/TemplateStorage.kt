/*
 * Keeps one TemplateList under the TEMPLATES key, loaded back as that class by StorageBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.html.TemplateList

class TemplateStorage(p: Preferences, e: AppExecutors) : StorageBase<TemplateList>(p, e, "TEMPLATES", TemplateList::class.java)
