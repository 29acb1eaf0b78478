package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase

/** The menus of the web detail pages; nothing is asked of it yet. */
class WebMenuRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors)
