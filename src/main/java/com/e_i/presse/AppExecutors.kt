package com.e_i.presse

/** The executors under their old name: see core.AppExecutors. */
class AppExecutors : com.e_i.presse.core.AppExecutors()
