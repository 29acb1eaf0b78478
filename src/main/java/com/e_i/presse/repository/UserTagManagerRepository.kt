package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase

/** The user tags of UserTagManagerHelper. */
class UserTagManagerRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors)
