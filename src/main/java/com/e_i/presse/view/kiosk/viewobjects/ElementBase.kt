package com.e_i.presse.view.kiosk.viewobjects

/**
 * A row of the kiosk catalogue.
 */
abstract class ElementBase
