/*
 * A customer-area menu entry of type LOGOUT with only its label.
 */
package com.e_i.presse.businessmodel.user.profile

class LogoutMenu(val label: String) : MenuBase(Type.LOGOUT)
