package com.e_i.presse.helpers.dfpads

/**
 * An ad slot of a web content page, as the page reports it: its rank among the page's slots and its top
 * edge in CSS pixels from the top of the document.
 */
class AdInformation(val position: Int, val top: Int)
