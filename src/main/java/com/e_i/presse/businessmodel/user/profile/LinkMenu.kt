/*
 * A customer-area menu entry of type LINK that carries a navigation link.
 */
package com.e_i.presse.businessmodel.user.profile

import com.e_i.presse.businessmodel.navigation.Link

class LinkMenu(val link: Link) : MenuBase(Type.LINK)
