package com.e_i.presse.helpers.analytics

/**
 * Where the election settings were opened from, for the (silent) tag of that click.
 */
class ElectionOrigin
