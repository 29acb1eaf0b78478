package com.e_i.presse.repository

import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase

/** The towns; the election towns are searched through ElectionRepository. */
class TownRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors)
