package com.e_i.presse.view.contentlist.viewholder.portal

/**
 * A portal row the adapter updates in place while it is on screen (consent script, votes, kiosk
 * promotion, partner ads).
 */
interface HotUpdatable
